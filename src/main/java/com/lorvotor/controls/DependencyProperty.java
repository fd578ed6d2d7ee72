/*
 * Describes one named, typed property with optional metadata, noting at construction whether that
 * metadata has a change callback, and finds registered properties through the shared
 * DependencyPropertiesCollection singleton by owner type, falling back along the superclass chain.
 */
package com.lorvotor.controls;

class DependencyProperty {

    public static Object unsetValue = new UnsetValue();

    public boolean _hasCallback = false;
    public boolean getHasCallback()
    {
        return _hasCallback;
    }

    public PropertyMetadata getPropertyMetadata() {
        return _propertyMetadata;
    }

    private PropertyMetadata _propertyMetadata;

    public Class<?> getPropertyType() {
        return _propertyType;
    }

    private Class<?> _propertyType; 

    public String getName() {
        return _name;
    }

    public String _name;

    public DependencyProperty(String name, Class<?> propertyType, PropertyMetadata propertyMetadata)
    {
        _name = name;
        _propertyType = propertyType;
        _propertyMetadata = propertyMetadata;
        // Null metadata, or metadata without a property-changed callback, leaves the flag false.
        if (_propertyMetadata != null && _propertyMetadata.getPropertyChangedCallback() != null)
        {
            _hasCallback = true;
        }
        else
        {
            _hasCallback = false;
        }
    }

    public static DependencyProperty register(String name, Class<?> propertyType, Class<?> ownerType, PropertyMetadata propertyMetadata)
    {
         // Registration is handed entirely to the shared collection singleton, which supplies the
         // returned instance.
         return DependencyPropertiesCollection.getInstance().register(name, propertyType, ownerType, propertyMetadata);
    }

    // Looks the property up on the owner type, then walks up its superclasses.
    public static DependencyProperty queryRegisteredProperty(String name, Class<?> ownerType)
    {
        if (ownerType == null)
        {
            return null;
        }
        // The key is built from the owner's simple name plus the property name, so lookups are
        // keyed per declaring class.
        DependencyProperty dp = DependencyPropertiesCollection.getInstance().getProperty(StringHelper.add(ownerType.getSimpleName(), name));
        if (dp != null)
        {
            return dp;
        }
        // Recursion ends once getSuperclass returns null past Object, giving null when no ancestor
        // registered the name.
        return queryRegisteredProperty(name, ownerType.getSuperclass());
    }


}
