/*
 * Lazily builds shared static style objects for the grid: brushes for the row separator, cell
 * text, selection, backgrounds and header text, and fonts for cell and header text. Each getter
 * creates its object on the first call and returns that same instance on later calls. Every caller
 * therefore shares one object, and a change made through one reference shows through all of them.
 */
package com.lorvotor.controls;

class GridStyleRepository {

    private static Brush _rowSeparatorBackgroundColor;

    public static Brush getRowSeparatorBackgroundColor() {
        if (_rowSeparatorBackgroundColor == null) {
            // The anonymous object's invoke works as an inline builder, so the brush can be set up
            // and assigned in a single statement.
            _rowSeparatorBackgroundColor = new Object() {
                public Brush invoke() {
                    Brush temp = new Brush();
                    // fromArgb takes alpha first, so this is fully opaque with 230 in each color
                    // channel.
                    temp.setColor(Color.fromArgb((byte)(255), (byte)(230), (byte)(230), (byte)(230)));
                    return temp;
                }
            
            }
            .invoke();
        }
        return _rowSeparatorBackgroundColor;
    }

    private static Brush _textCellTextColor;

    public static Brush getTextCellTextColor() {
        if (_textCellTextColor == null) {
            _textCellTextColor = new Object() {
                public Brush invoke() {
                    Brush temp = new Brush();
                    // Alpha 222 of 255 is about 87% opacity over black.
                    temp.setColor(Color.fromArgb((byte)(222), (byte)(0), (byte)(0), (byte)(0)));
                    return temp;
                }
            
            }
            .invoke();
        }
        return _textCellTextColor;
    }

    private static FontInfo _textCellFontInfo;

    public static FontInfo getTextCellFontInfo() {
        if (_textCellFontInfo == null) {
            _textCellFontInfo = new FontInfo();
            _textCellFontInfo.setFontFamily("sans-serif");
            // The point size 13 is converted by DeviceUtils.toFontPixelUnits before it is stored;
            // the header font converts 12 the same way.
            _textCellFontInfo.setFontSize(DeviceUtils.toFontPixelUnits(13));
        }
        return _textCellFontInfo;
    }

    private static FontInfo _headerTextCellFontInfo;

    public static FontInfo getHeaderTextCellFontInfo() {
        if (_headerTextCellFontInfo == null) {
            _headerTextCellFontInfo = new FontInfo();
            _headerTextCellFontInfo.setFontFamily("sans-serif");
            _headerTextCellFontInfo.setFontSize(DeviceUtils.toFontPixelUnits(12));
        }
        return _headerTextCellFontInfo;
    }

    private static Brush _defaultSelectedBackgroundColor;

    public static Brush getDefaultSelectedBackground() {
        if (_defaultSelectedBackgroundColor == null) {
            // Built directly rather than through an invoke builder, with the same lazy
            // single-instance result: alpha 255 and 238 in each channel.
            _defaultSelectedBackgroundColor = new Brush();
            _defaultSelectedBackgroundColor.setColor(Color.fromArgb((byte)(255), (byte)(238), (byte)(238), (byte)(238)));
        }
        return _defaultSelectedBackgroundColor;
    }

    private static Brush _defaultBackgroundColor;

    public static Brush getDefaultBackgroundColor() {
        if (_defaultBackgroundColor == null) {
            _defaultBackgroundColor = new Object() {
                public Brush invoke() {
                    Brush temp = new Brush();
                    // Set through a named fill string instead of an ARGB color.
                    temp.setFill("White");
                    return temp;
                }
            
            }
            .invoke();
        }
        return _defaultBackgroundColor;
    }

    private static Brush _headerBackgroundColor;

    public static Brush getHeaderBackgroundColor() {
        if (_headerBackgroundColor == null) {
            // Same fill as the default background, but held in its own field, so it is a separate
            // instance.
            _headerBackgroundColor = new Object() {
                public Brush invoke() {
                    Brush temp = new Brush();
                    temp.setFill("White");
                    return temp;
                }
            
            }
            .invoke();
        }
        return _headerBackgroundColor;
    }

    private static Brush _headerTextColor;

    public static Brush getHeaderTextColor() {
        if (_headerTextColor == null) {
            _headerTextColor = new Object() {
                public Brush invoke() {
                    Brush temp = new Brush();
                    // Alpha 138 of 255, about 54%, makes header text lighter than cell text, which
                    // uses 222.
                    temp.setColor(Color.fromArgb((byte)(138), (byte)(0), (byte)(0), (byte)(0)));
                    return temp;
                }
            
            }
            .invoke();
        }
        return _headerTextColor;
    }
}
