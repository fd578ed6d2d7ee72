/*
 * Shows one blood glucose reading for viewing or editing, or an empty form for a new manual entry,
 * and saves or deletes it through the reading provider. onCreateView builds the form and wires
 * every listener, then either loads the reading whose id came in the arguments, through a cursor
 * and displayDataEntryItem, or fills the form through initializeScreen. The text watcher, the date
 * and time pickers, the tag checkboxes, the site radios and the hi/lo toggles all write into the
 * shared dataEntryItem; typed mmol/L values are converted to mg/dL before they are stored.
 * isEditable and allowTagAndNotesEdit are set from the reading's source and control flag, and they
 * decide which rows answer taps. Saving from the menu checks the date and then the value, then
 * updates or inserts the reading and goes back.
 */
package com.renvirix.tmair.ui.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renvirix.tmair.Model.DataEntryItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.enums.UnitOfMeasure;
import com.renvirix.tmair.helper.SourcesHelper;
import com.renvirix.tmair.providers.AppContracts;
import com.renvirix.tmair.providers.DataEntryItemProviderContract;
import com.renvirix.tmair.ui.views.SelectableTextView;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.PrefsUtils;
import com.renvirix.tmair.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement
 * {@link OnFragmentInteractionListener} to handle interaction events.
 * Use the {@link DataEntryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DataEntryFragment extends Fragment {

    private static final String TAG = "DataEntryFragment";

    // the fragment initialization parameters
    private static final String ARG_READING_ID = "dataEntryItem";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The reading being shown or built. Every listener writes into it and creates it first when it
     * is still null, so AddResult saves its values, not the screen text. It is a field of the
     * fragment, not of the view, so it keeps its values when onDestroyView and onCreateView run
     * again.
     */
    private DataEntryItem dataEntryItem;

    private CheckBox sick_checkbox, exercise_checkbox, other_checkbox, medication_checkbox;
    private CheckBox pre, post;
    private TextView time_of_reading,  date_of_reading, tags_entered, notes;
    private TextView site;
    private EditText glucose_value, my_notes;
    private ImageView mMeterIcon;
    private ImageView mManualIcon;
    private TextView mMeterLabel;
    /**
     * Date and time the pickers open on and write back to. onCreate sets it to now, a loaded
     * reading replaces it with the reading's instant, and setTime and setDate rebuild it and copy
     * it into dataEntryItem through dateTime.
     */
    private Calendar currentdate;
    private FloatingActionButton fab_update_tags;
    /**
     * Formatters for the date row and for the 12-hour and 24-hour time rows. They are shared
     * fields, so a time zone set on one of them for a loaded reading stays in effect for later
     * format calls that do not set it again.
     */
    private SimpleDateFormat df = new SimpleDateFormat("EEE, MMM dd yyyy ");
    private SimpleDateFormat df12 = new SimpleDateFormat("hh:mm a");
    private SimpleDateFormat df24 = new SimpleDateFormat("HH:mm ");
    private int time_format = 0;

    private RadioButton finger, alternate;
    private LinearLayout tags_icon_section,iNotes, taggs;
    private LinearLayout site_line, notes_line, tag_line, iSite, itags;
    private LinearLayout mHiLoLayout;
    private SelectableTextView mHiValue;
    private SelectableTextView mLoValue;

    /**
     * Unit preference, read in onCreateView and again in AddResult. It decides whether typed text
     * is taken as mmol/L and converted, which bounds validateForm applies and which warning
     * AlertOption shows.
     */
    private int mCurrentUom;

    /**
     * Counters raised each time a picker opens; the new value is passed to the picker's
     * newInstance.
     */
    private int mStackLevel;
    private int mDateStackLevel;
    /**
     * Reading id from the arguments. When it is null, onCreateView takes the new-entry path.
     */
    private String mReadingId;
    private Activity _context;
    private ContentResolver mContentResolver;
    /**
     * Cursor for the reading being edited, null for a new entry. It is closed with the view.
     */
    private Cursor updatemode;
    // set from the host activity in onAttach
    private OnFragmentInteractionListener mListener;

    /**
     * True for new entries and manual readings, false for meter readings. It gates the glucose
     * text watcher, the date, time and site rows, and, together with allowTagAndNotesEdit, the tag
     * and notes rows.
     */
    private boolean isEditable = false;
    /**
     * Cleared only for control readings from a meter. The tag and notes rows open while either
     * flag is true, so a meter reading that is not a control can still get tags and notes, though
     * not a new value or time.
     */
    private boolean allowTagAndNotesEdit = true;

    // any tags added by the user that are NOT meter tags
    private ArrayList<String> mUserTags;
    // any tags that come from the meter itself that are NOT user added
    private ArrayList<String> mMeterTags;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param readingId Id of the reading to edit, or null for a new entry.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DataEntryFragment.
     */
    public static DataEntryFragment newInstance(String readingId, String param2) {
        // Both values go into the argument bundle. When the system recreates the fragment through
        // the empty constructor, it hands back the same arguments, and onCreate reads the reading
        // id from them again.
        DataEntryFragment fragment = new DataEntryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_READING_ID, readingId);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public DataEntryFragment() {
        // Required empty public constructor
    }

    /**
     * Runs before onCreateView, so mReadingId, currentdate and both tag lists exist when the view
     * is built. setHasOptionsMenu makes the host call onCreateOptionsMenu and pass menu selections
     * to onOptionsItemSelected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentdate = Calendar.getInstance();
        if (getArguments() != null) {
            mReadingId = getArguments().getString(ARG_READING_ID);
        }

        // Keeps the host activity for listeners that run later, such as the keyboard handling and
        // addViews2.
        _context = getActivity();
        // Keeps the soft keyboard closed when the screen opens; it appears only once the user taps
        // a field.
        getActivity()
                .getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
        setHasOptionsMenu(true);

        // init our tags lists
        mUserTags = new ArrayList<>();
        mMeterTags = new ArrayList<>();
    }


    /**
     * Wires every listener before the form is filled, so the values that displayDataEntryItem or
     * initializeScreen set at the end pass through those listeners. What each listener then does
     * depends on isEditable at that moment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rv = inflater.inflate(R.layout.fragment_data_entry, container, false);

        mHiLoLayout = (LinearLayout) rv.findViewById(R.id.layout_entry_hi_lo);
        mHiValue = (SelectableTextView) rv.findViewById(R.id.tv_entry_hi);
        mLoValue = (SelectableTextView) rv.findViewById(R.id.tv_entry_low);

        LogUtils.logd(TAG, "uom=" + PrefsUtils.getUOM(getActivity()));
        // The assignment inside the call stores the unit preference in mCurrentUom as a side
        // effect. The label beside the value comes from the same UnitOfMeasure entry.
        String label = UnitOfMeasure.getByValue(mCurrentUom = PrefsUtils.getUOM(getActivity())).getLabel();
        LogUtils.logd(TAG, "uom label=" + label);

        TextView uom = (TextView) rv.findViewById(R.id.tv_data_entry_uom);
        uom.setText(label);

        // A null mReadingId means a new entry. Otherwise the reading with that id is loaded.
        if (mReadingId != null) {
            // The cursor stays in updatemode. displayDataEntryItem below reads it, the date and
            // time click handlers read it too, and onDestroyView closes it.
            updatemode = getDataEntryItem(mReadingId);
        }

        // The casts require the host to be an AppCompatActivity. The toolbar from this layout
        // becomes its action bar, and a tap on the up arrow arrives as android.R.id.home in
        // onOptionsItemSelected.
        Toolbar toolbar = (Toolbar) rv.findViewById(R.id.tool_dataentry_bar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.manual_data_entry));

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

        glucose_value = (EditText) rv.findViewById(R.id.glucose_value);
        // isEditable is still false on a first build, so this runs only when the view is rebuilt
        // after an earlier load or initializeScreen has set it.
        if ( isEditable )
            updateEditTextInputType(true);

        glucose_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this fires for the Done action or for an Enter key
                // event. Returning false lets the default editor action run as well.
                if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)|| actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager in = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(glucose_value.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                }
                return false;
            }
        });

        // The watcher acts only while isEditable is true. displayDataEntryItem sets isEditable
        // near its end, so the text it writes for a loaded reading does not replace the glucose
        // value it has already stored.
        glucose_value.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtils.logd(TAG, "glucose value beforeTextChanged()=" + s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.logd(TAG, "onTextChanged; s=" + s.toString() );
                LogUtils.logd(TAG, "isEditable=" + isEditable);
                if ( !isEditable )
                    return;

                // Example: "", "0" or "0.0" shows the hi/lo row and clears any selection. The hi
                // or lo string keeps the row shown. Any other text, such as "120", hides the row.
                if ( s != null && !s.toString().isEmpty() && !s.toString().equals("0") && !s.toString().equals("0.0")  ) {
                    // keep hi/lo controls only while the field shows a hi/lo value
                    if ( s != null && ( s.toString().equals(getString(R.string.hi)) || s.toString().equals(getString(R.string.lo)) ) ) {
                        showHiLoControls();
                    }
                    else {
                        hideHiLoControls();
                    }
                }
                else {
                    showHiLoControls();
                    resetHiLoControls();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if ( !isEditable )
                    return;

                // The item may not exist yet if this text change comes before initializeScreen or
                // a load has created it.
                if ( dataEntryItem == null ) {
                    dataEntryItem = new DataEntryItem();
                }

                // Empty text stores 0. The hi and lo strings store the statistics bounds. In
                // mmol/L, typing "5.5" stores convertMmolToMgdl(5.5); in mg/dL, "120" stores
                // 120.0.
                if (s.toString().length() == 0) {
                    dataEntryItem.setGlucoseValue(0.0);
                    resetHiLoControls();
                }
                else {
                    LogUtils.logd(TAG, "setting glucose_value to " + s.toString());
                    if ( s.toString().equals(getString(R.string.hi)) ) {
                        dataEntryItem.setGlucoseValue(Constants.MGDL_UPPER_BOUND_STATISTICS);
                    }
                    else if ( s.toString().equals(getString(R.string.lo)) ) {
                        dataEntryItem.setGlucoseValue(Constants.MGDL_LOWER_BOUND_STATISTICS);
                    }
                    else if (!Utils.isNumeric(s.toString())) {
                        // Replacing the text runs this watcher again with "0", which stores 0 and
                        // shows the hi/lo row.
                        glucose_value.setText("0");
                        dataEntryItem.setGlucoseValue(0.0);
                        resetHiLoControls();
                    }
                    else {
                        // convert glucose value to mgdl if uom is mmol
                        if (mCurrentUom == UnitOfMeasure.MMOL.getValue()) {
                            double value = Double.valueOf(s.toString());
                            dataEntryItem.setGlucoseValue(Utils.convertMmolToMgdl(value));
                        } else {
                            dataEntryItem.setGlucoseValue(Double.valueOf(s.toString()));
                        }
                    }
                }
            }
        });



        date_of_reading = (TextView)rv.findViewById(R.id.date_of_reading);
        // Date and time open only for editable entries that are new or whose cursor row is a
        // manual reading. updatemode stays on the row that displayDataEntryItem moved to, so
        // getInt reads that reading's type.
        date_of_reading.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   if (isEditable && (updatemode == null || updatemode.getInt(updatemode.getColumnIndex
                                                           ("de_type")) == Constants.ReadingSource.MANUAL))
                                                       showDatePickerDialog();
                                               }
                                           }
        );

        // Same rule as the date row, for the calendar icon beside it.
        ImageView dateImageView = (ImageView)rv.findViewById(R.id.date_image);
        dateImageView.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     if (isEditable && (updatemode == null || updatemode.getInt(updatemode.getColumnIndex
                                                             ("de_type")) == Constants.ReadingSource.MANUAL))
                                                         showDatePickerDialog();
                                                 }
                                             }
        );

        time_of_reading = (TextView)rv.findViewById(R.id.time_of_reading);
        ImageView timeImageView = (ImageView)rv.findViewById(R.id.time_image);

        // Same rule, opening the time picker instead of the date picker.
        time_of_reading.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   if (isEditable && (updatemode == null || updatemode.getInt(updatemode.getColumnIndex
                                                           ("de_type")) == Constants.ReadingSource.MANUAL))
                                                       showTimePickerDialog();
                                               }
                                           }
        );

        timeImageView.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 if (isEditable && (updatemode == null || updatemode.getInt(updatemode.getColumnIndex
                                                         ("de_type")) == Constants.ReadingSource.MANUAL))
                                                     showTimePickerDialog();
                                             }
                                         }
        );



        ImageView tag_image = (ImageView)rv.findViewById(R.id.tag_image);
        // The tags panel opens unless both flags are false, so a meter reading that is not a
        // control still takes tags.
        tag_image.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             Log.d(TAG, "isEditable? " + isEditable + "; allowTagAndNotesEdit? " + allowTagAndNotesEdit);
                                             if (!isEditable && !allowTagAndNotesEdit)
                                                 return;
                                             showTagsView();
                                         }
                                     }
        );
        // Closing the panel has no guard, so it works even when the panel cannot be opened again.
        ImageView tag_image_open = (ImageView)rv.findViewById(R.id.tags_image_open);
        tag_image_open.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  hideTagsView();
                                              }
                                          }
        );

        // Tags
        tag_line =(LinearLayout) rv.findViewById(R.id.tag_line);
        tag_line.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Log.d(TAG, "isEditable? " + isEditable + "; allowTagAndNotesEdit? " + allowTagAndNotesEdit);
                                            if (!isEditable && !allowTagAndNotesEdit)
                                                return;
                                            showTagsView();
                                        }
                                    }
        );
        tags_icon_section = (LinearLayout) rv.findViewById(R.id.tag_icons_selected);
        pre = (CheckBox) rv.findViewById(R.id.pre);


        // Pre-meal and post-meal go through toggleCheckbox, which keeps them from both being
        // checked and keeps meter-set values from being cleared.
        pre.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleCheckbox("PREMEAL", buttonView, isChecked);
            }
        });

        post  = (CheckBox) rv.findViewById(R.id.post);
        post.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleCheckbox("POSTMEAL", buttonView, isChecked);
            }
        });

        // A tag already set by the meter is left alone. Otherwise UpdateTags_helper changes
        // mUserTags first. The item and both icon strips change only while the box is enabled;
        // displayDataEntryItem disables boxes whose tag came from the meter.
        exercise_checkbox = (CheckBox) rv.findViewById(R.id.exercise_checkbox);
        exercise_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ( dataEntryItem == null ) {
                    dataEntryItem = new DataEntryItem();
                }
                if ( mMeterTags.contains("EXERCISE") ) {
                    // exercise is set by the meter already, don't allow
                    return;
                }
                String tags = UpdateTags_helper("EXERCISE", isChecked);
                if ( buttonView.isEnabled() ) {
                    dataEntryItem.setUserTags(tags);
                    displayNewItems(appendMeterTags(tags));
                    displayNewItems2(appendMeterTags(tags));
                }
            }
        });

        // Same flow as the exercise box, for the MEDS tag.
        medication_checkbox = (CheckBox) rv.findViewById(R.id.medication_checkbox);
        medication_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ( dataEntryItem == null ) {
                    dataEntryItem = new DataEntryItem();
                }
                if ( mMeterTags.contains("MEDS") ) {
                    // meds is set by the meter already, don't allow
                    return;
                }
                String tags = UpdateTags_helper("MEDS", isChecked);
                if ( buttonView.isEnabled() ) {
                    dataEntryItem.setUserTags(tags);
                    displayNewItems(appendMeterTags(tags));
                    displayNewItems2(appendMeterTags(tags));
                }
            }
        });

        // Same flow as the exercise box, for the OTHERS tag.
        other_checkbox = (CheckBox) rv.findViewById(R.id.other_checkbox);
        other_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ( dataEntryItem == null ) {
                    dataEntryItem = new DataEntryItem();
                }
                if ( mMeterTags.contains("OTHERS") ) {
                    return;
                }
                String tags = UpdateTags_helper("OTHERS", isChecked);
                if ( buttonView.isEnabled() ) {
                    dataEntryItem.setUserTags(tags);
                    displayNewItems(appendMeterTags(tags));
                    displayNewItems2(appendMeterTags(tags));
                }
            }
        });

        // Same flow as the exercise box, for the SICK tag.
        sick_checkbox  = (CheckBox) rv.findViewById(R.id.sick_checkbox);
        sick_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ( dataEntryItem == null ) {
                    dataEntryItem = new DataEntryItem();
                }
                if ( mMeterTags.contains("SICK") ) {
                    return;
                }
                String tags = UpdateTags_helper("SICK", isChecked);
                if ( buttonView.isEnabled() ) {
                    dataEntryItem.setUserTags(tags);
                    displayNewItems(appendMeterTags(tags));
                    displayNewItems2(appendMeterTags(tags));
                }
            }
        });

        // The site row opens only for editable entries, unlike the tag and notes rows.
        site_line = (LinearLayout) rv.findViewById(R.id.site_line);
        site_line.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             if ( !isEditable )
                                                 return;
                                             toggleSiteVisible(true);
                                         }
                                     }
        );
        site = (TextView) rv.findViewById(R.id.site);

        finger = (RadioButton) rv.findViewById(R.id.finger);
        // Only the radio that becomes checked writes the site string and shows its label. The
        // listeners of both radios switch the row to the accent colour, which marks a value the
        // user changed.
        finger.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ( dataEntryItem == null )
                    dataEntryItem = new DataEntryItem();

                if (isChecked) {
                    dataEntryItem.setSite(getString(R.string.site_finger));
                    site.setText(buttonView.getText().toString());
                }
                site.setTextColor(getResources().getColor(R.color.primaryAccentColor));
            }
        });

        alternate = (RadioButton) rv.findViewById(R.id.alternate);
        alternate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ( dataEntryItem == null )
                    dataEntryItem = new DataEntryItem();

                if (isChecked) {
                    dataEntryItem.setSite(getString(R.string.site_alternate));
                    site.setText(buttonView.getText().toString());
                }
                site.setTextColor(getResources().getColor(R.color.primaryAccentColor));
            }
        });

        ImageView site_image = (ImageView)rv.findViewById(R.id.site_image);
        // Same guard as the site row, for its icon.
        site_image.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              if ( !isEditable )
                                                  return;
                                              toggleSiteVisible(true);
                                          }
                                      }
        );
        ImageView sites_image_open = (ImageView)rv.findViewById(R.id.sites_image_open);
        sites_image_open.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    toggleSiteVisible(false);
                                                }
                                            }
        );

        // The expanded site and notes panels start collapsed; showTagsView and the toggle methods
        // open them later.
        iSite = (LinearLayout) rv.findViewById(R.id.iSite);
        hide(iSite);
        iNotes = (LinearLayout) rv.findViewById(R.id.iNotes);
        hide(iNotes);
        itags = (LinearLayout) rv.findViewById(R.id.itags);
        hide(iNotes);


        // Notes
        notes_line = (LinearLayout) rv.findViewById(R.id.notes_line);
        // Notes follow the same either-flag rule as tags.
        notes_line.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              if (!isEditable && !allowTagAndNotesEdit)
                                                  return;
                                              toggleNotesVisible(true);
                                          }
                                      }
        );
        notes  = (TextView) rv.findViewById(R.id.notes);

        ImageView notes_image = (ImageView)rv.findViewById(R.id.notes_image_btn);
        notes_image.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               if (!isEditable && !allowTagAndNotesEdit)
                                                   return;
                                               toggleNotesVisible(true);
                                           }
                                       }
        );
        ImageView notes_image_open = (ImageView)rv.findViewById(R.id.notes_image_open);
        notes_image_open.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    toggleNotesVisible(false);
                                                }
                                            }
        );

        tags_entered = (TextView) rv.findViewById(R.id.tags_selected);
        taggs = (LinearLayout) rv.findViewById(R.id.taggs);

        my_notes = (EditText) rv.findViewById(R.id.my_notes);
        // Each change copies the text into the item and into the collapsed summary. setText calls
        // from displayDataEntryItem and initializeScreen also run through this watcher.
        my_notes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if ( dataEntryItem == null )
                    dataEntryItem = new com.renvirix.tmair.Model.DataEntryItem();

                dataEntryItem.setNotes(s.toString());
                notes.setText(s.toString());
                notes.setTextColor(getResources().getColor(R.color.primaryAccentColor));
            }
        });

        // The button closes every open panel and hides the keyboard that was used for notes; it
        // starts hidden.
        fab_update_tags = (FloatingActionButton) rv.findViewById(R.id.fab_update_tags);
        fab_update_tags.hide();

        fab_update_tags.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   InputMethodManager hide_keyboard = (InputMethodManager) getActivity()
                                                           .getSystemService(Context.INPUT_METHOD_SERVICE);
                                                   hide_keyboard.hideSoftInputFromWindow(my_notes.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                                                   hideTagsView();
                                                   toggleSiteVisible(false);
                                                   toggleNotesVisible(false);
                                               }
                                           });

        mMeterIcon = (ImageView) rv.findViewById(R.id.iv_data_entry_meter_entry);
        mManualIcon = (ImageView) rv.findViewById(R.id.iv_data_entry_manual_icon);
        mMeterLabel = (TextView) rv.findViewById(R.id.tv_data_entry_meter_label);
        // A loaded cursor fills the form from the stored reading. Otherwise initializeScreen sets
        // up a new entry, or redisplays dataEntryItem when it already exists from an earlier view.
        if ( updatemode != null ) {
            displayDataEntryItem(updatemode);
        }
        else {
            initializeScreen();
        }

        return rv;
    }

    // Add tags
    public void displayNewItems(final String list){
        LogUtils.logd(TAG, "list=" + list );
        // Rebuilds the icon strip in tags_icon_section from a comma-separated list. The strip is
        // cleared first, so after two calls only the icons of the last list remain. Names match
        // without regard to case, and an unknown name, an empty item or a name with spaces around
        // it adds no icon. Example: "premeal,SICK,foo" shows the before-meal and illness icons.
        // runOnUiThread runs the block at once when it is already on the UI thread.
        final String[] thelist = list.split(",");
        if (thelist.length > 0) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    removeAllViews();
                    for (String tag : thelist) {
                        LogUtils.logd(TAG, "adding " + tag);
                        if (tag.equalsIgnoreCase("PREMEAL")) {
                            addViews(R.drawable.ic_beforemealiconblue);
                        }
                        if (tag.equalsIgnoreCase("POSTMEAL")) {
                            addViews(R.drawable.ic_aftermealblue);
                        }
                        if (tag.equalsIgnoreCase("MEDS")) {
                            addViews(R.drawable.ic_medicationiconblue);
                        }
                        if (tag.equalsIgnoreCase("OTHERS")) {
                            addViews(R.drawable.ic_othericonblue);
                        }
                        if (tag.equalsIgnoreCase("SICK")) {
                            addViews(R.drawable.ic_illnessiconblue);
                        }
                        if (tag.equalsIgnoreCase("EXERCISE")) {
                            addViews(R.drawable.ic_exerciseiconblue);
                        }
                    }
                }
            });
        }
    }

    public void displayNewItems2(String list){
        // Same name-to-icon mapping as displayNewItems, for the taggs strip, but it runs on the
        // calling thread. Duplicates collapse because addViews2 skips an icon that is already
        // present.
        final ArrayList<String> thelist = new ArrayList(Arrays.asList(list.split(",")));
        if (!thelist.isEmpty()){
            removeAllViews2();
            for (String tag : thelist) {
                if (tag.equalsIgnoreCase("PREMEAL") ){
                    addViews2(R.drawable.ic_beforemealiconblue);}
                if (tag.equalsIgnoreCase("POSTMEAL")){
                    addViews2(R.drawable.ic_aftermealblue);}
                if (tag.equalsIgnoreCase("MEDS")){
                    addViews2(R.drawable.ic_medicationiconblue);}
                if (tag.equalsIgnoreCase("OTHERS")) {
                    addViews2(R.drawable.ic_othericonblue);}
                if (tag.equalsIgnoreCase("SICK")) {
                    addViews2(R.drawable.ic_illnessiconblue);}
                if (tag.equalsIgnoreCase("EXERCISE")) {
                    addViews2(R.drawable.ic_exerciseiconblue);}
            }
        }
    }

    public void addViews(int tag){
        // Each icon carries its drawable id, boxed, as its view tag, so this loop finds an
        // existing icon by comparing tags and returns without adding a second one. Example: the
        // list "SICK,SICK" gives one illness icon.
        int count = tags_icon_section.getChildCount();
        for (int i=0; i<count; i++) {
            if (tags_icon_section.getChildAt(i).getTag().equals(tag)) {
                LogUtils.logd(TAG, "i=" + i + " is equal; tag=" + tag );
                return;
            }
        }

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView img = new ImageView(getActivity());
        linearParams.setMargins(24, 8, 0, 8);
        img.setColorFilter(R.color.primaryAccentColor);
        img.setTag(tag);
        img.setBackgroundResource(tag);
        tags_icon_section.addView(img, linearParams);
    }
    public void addViews2(int tag){

        // Same duplicate check as addViews. Here the layout params are set on the view itself, and
        // addView(View) then uses them.
        int count = taggs.getChildCount();
        for (int i=0; i<count; i++) {
            if (taggs.getChildAt(i).getTag().equals(tag)) {
                return;
            }
        }

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView img = new ImageView(_context);
        linearParams.setMargins(24, 8, 0, 8);
        img.setColorFilter(R.color.primaryAccentColor);
        img.setLayoutParams(linearParams);
        img.setBackgroundResource(tag);
        img.setTag(tag);

        taggs.addView(img);

    }
    public void removeAllViews(){
        // removeAllViewsInLayout does not request a new layout; the addView calls that follow do.
        if(tags_icon_section.getChildCount() > 0 ){
            tags_icon_section.removeAllViewsInLayout();
        }
    }

    public void removeAllViews2(){
        if(taggs.getChildCount() > 0 ){
            taggs.removeAllViewsInLayout();
        }
    }

    private Cursor getDataEntryItem(String extra) {
        // Returns the provider's cursor for that id. The caller keeps it in updatemode and closes
        // it in onDestroyView.
        return DataEntryItemProviderContract.getReadingById(getActivity(), extra);
    }


    /**
     * Copies one cursor row into dataEntryItem and the form. Only a null cursor returns false. Any
     * exception while reading a column, as on an empty cursor, is logged and true is still
     * returned, with the fields read before the failure kept. isEditable is set only at the
     * de_type step, so the glucose watcher ignores the text written here.
     */
    private Boolean displayDataEntryItem( Cursor c) {

        if ( dataEntryItem == null )
            dataEntryItem = new com.renvirix.tmair.Model.DataEntryItem();

        if(c == null) {
            return false;
        }

        // one and only record - depending on user input, there could be no data!
        c.moveToNext();

        try {

            int _id = c.getInt(c.getColumnIndex("_id"));
            dataEntryItem.set_id(_id);

            String meter_name = c.getString(c.getColumnIndex("de_meter_name"));
            dataEntryItem.setMetername(meter_name);


            // A stored time of zero or less leaves the date and time rows as the layout has them.
            // The reading is shown in its own stored zone, not the device's; a zone ID that
            // TimeZone cannot parse gives GMT. currentdate takes the instant so the pickers open
            // on it.
            if (c.getLong(c.getColumnIndex("de_datetime")) > 0l) {
                long datetime = c.getLong(c.getColumnIndex("de_datetime"));
                String timezone = c.getString(c.getColumnIndex("de_timezone"));
                dataEntryItem.setDatetime(datetime);
                dataEntryItem.setTimezoneOffset(timezone);

                Calendar dateTimeCal = Calendar.getInstance();
                dateTimeCal.setTimeInMillis(datetime);
                currentdate = dateTimeCal;
                df.setTimeZone(TimeZone.getTimeZone(timezone));
                String formatted = df.format(datetime);
                date_of_reading.setText(formatted);

                if (DateFormat.is24HourFormat(getActivity())){
                    df24.setTimeZone(TimeZone.getTimeZone(timezone));
                    formatted = df24.format(datetime);
                }else {
                    df12.setTimeZone(TimeZone.getTimeZone(timezone));
                    formatted = df12.format(datetime);
                }
                time_of_reading.setText(formatted);
            }

            // Meter tags come from de_tags and fill mMeterTags before any box changes. As a
            // result, the listeners that setChecked fires treat them as meter tags: the four other
            // boxes return early, and toggleCheckbox keeps pre and post out of mUserTags. Each
            // matching box is then disabled so the user cannot clear it.
            if (c.getString(c.getColumnIndex("de_tags")) != null &&
                    c.getString(c.getColumnIndex("de_tags")).length() > 0){
                dataEntryItem.setTags( c.getString(c.getColumnIndex("de_tags")));
                displayNewItems2(c.getString(c.getColumnIndex("de_tags")));
                displayNewItems(c.getString(c.getColumnIndex("de_tags")));
                String tstr = c.getString(c.getColumnIndex("de_tags"));
                if (tstr != null) {
                    // Upper case lets mMeterTags.contains match the names the listeners pass. The
                    // split keeps spaces, so "SICK, MEDS" stores " MEDS", which matches no box.
                    tstr = tstr.toUpperCase(Locale.getDefault());
                    String[] tags_array = tstr.split(",");
                    mMeterTags = new ArrayList<>(Arrays.asList(tags_array));
                }
                // Example: "POSTMEAL" checks post and clears pre, then disables both, so neither
                // meal tag can change for this reading.
                for ( String tag : mMeterTags ) {
                    if (tag.equalsIgnoreCase("PREMEAL") ){
                        pre.setChecked(true);
                        post.setChecked(false);

                        pre.setEnabled(false);
                        post.setEnabled(false);
                    }
                    if ( tag.equalsIgnoreCase("POSTMEAL") ) {
                        post.setChecked(true);
                        pre.setChecked(false);

                        pre.setEnabled(false);
                        post.setEnabled(false);
                    }
                    if ( tag.equalsIgnoreCase("SICK") ) {
                        sick_checkbox.setChecked(true);

                        sick_checkbox.setEnabled(false);
                    }
                    if ( tag.equalsIgnoreCase("EXERCISE") ) {
                        exercise_checkbox.setChecked(true);

                        exercise_checkbox.setEnabled(false);
                    }
                    if ( tag.equalsIgnoreCase("MEDS") ) {
                        medication_checkbox.setChecked(true);

                        medication_checkbox.setEnabled(false);
                    }
                    if ( tag.equalsIgnoreCase("OTHERS")) {
                        other_checkbox.setChecked(true);

                        other_checkbox.setEnabled(false);
                    }
                }
            }

            // User tags are read after the meter tags. mUserTags is filled before the boxes are
            // checked, so UpdateTags_helper finds each tag already there and only rebuilds the
            // same joined string. These boxes stay enabled.
            if (c.getString(c.getColumnIndex("de_user_tags")) != null &&
                    c.getString(c.getColumnIndex("de_user_tags")).length() > 0){
                dataEntryItem.setUserTags(c.getString(c.getColumnIndex("de_user_tags")));
                displayNewItems2(c.getString(c.getColumnIndex("de_user_tags")));
                displayNewItems(c.getString(c.getColumnIndex("de_user_tags")));
                String tstr = c.getString(c.getColumnIndex("de_user_tags"));
                if (tstr != null) {
                    tstr = tstr.toUpperCase(Locale.getDefault());
                    String[] tags_array = tstr.split(",");
                    mUserTags = new ArrayList<>(Arrays.asList(tags_array));
                }
                for ( String tag : mUserTags ) {
                    if (tag.equalsIgnoreCase("PREMEAL") ){
                        pre.setChecked(true);
                        post.setChecked(false);
                    }
                    if ( tag.equalsIgnoreCase("POSTMEAL") ) {
                        post.setChecked(true);
                        pre.setChecked(false);
                    }
                    if ( tag.equalsIgnoreCase("SICK") ) {
                        sick_checkbox.setChecked(true);
                    }
                    if ( tag.equalsIgnoreCase("EXERCISE") ) {
                        exercise_checkbox.setChecked(true);
                    }
                    if ( tag.equalsIgnoreCase("MEDS") ) {
                        medication_checkbox.setChecked(true);
                    }
                    if ( tag.equalsIgnoreCase("OTHERS")) {
                        other_checkbox.setChecked(true);
                    }
                }
            }

            // A stored site other than the two finger strings or the default value counts as
            // alternate. When a radio's checked state changes, its listener replaces the text just
            // set with the radio's own label and stores that radio's site string; the grey colour
            // is applied last.
            if (c.getString(c.getColumnIndex("de_site")) != null) {
                dataEntryItem.setSite(c.getString(c.getColumnIndex("de_site")));
                String site1 = dataEntryItem.getSite();
                if (site1 != null && !site1.isEmpty() &&
                        !site1.equalsIgnoreCase(getString(R.string.en_site_finger)) &&
                        !site1.equalsIgnoreCase(getString(R.string.site_finger)) &&
                        !site1.equalsIgnoreCase(getString(R.string.default_data_entry_site_value)) ) {
                    site.setText(getString(R.string.action_yes));
                    alternate.setChecked(true);
                }
                else {
                    site.setText(getString(R.string.action_no));
                    finger.setChecked(true);
                    if (dataEntryItem.getType() != Constants.ReadingSource.MANUAL) {
                        alternate.setOnCheckedChangeListener(null);
                    }
                }
                site.setTextColor(getResources().getColor(R.color.primary_secondary_text));
            }
            else {
                site.setText(getString(R.string.action_no));
                finger.setChecked(true);
            }

            // Setting my_notes runs its watcher, which writes the same text into the item and the
            // summary in the accent colour; the colour is set back to grey right after.
            if (c.getString(c.getColumnIndex("de_notes")) != null) {
                dataEntryItem.setNotes(c.getString(c.getColumnIndex("de_notes")));
                notes.setText(c.getString(c.getColumnIndex("de_notes")));
                my_notes.setText(c.getString(c.getColumnIndex("de_notes")));
                notes.setTextColor(getResources().getColor(R.color.primary_secondary_text));
            }


            //Uom goes before glucose_value to keep conversion proper
            int uom  = c.getInt(c.getColumnIndex("de_uom"));
            dataEntryItem.setUom(uom);

            double glucose = c.getDouble(c.getColumnIndex("de_glucose_value"));
            dataEntryItem.setGlucoseValue(glucose);

            LogUtils.logd(TAG, "glucose value=" + glucose);

            // The stored value is in mg/dL. Above MGDL_UPPER_BOUND the field shows the hi string.
            // Below the low bound of one of the named meters it shows lo. At or above the current
            // unit's lower bound it shows a number. Any other value leaves the field as it was.
            if ( glucose > Constants.MGDL_UPPER_BOUND ) {
                setHiValue();
            }
            else if (glucose < Constants.MGDL_LOWER_BOUND &&
                    (dataEntryItem.getMetername().equalsIgnoreCase("NIPROBGM") || dataEntryItem.getMetername().equalsIgnoreCase("TRUEAIR"))  ) {
                setLoValue();
            }
            else if (glucose < Constants.MGDL_LOWER_BOUND_HPALC && dataEntryItem.getMetername().equalsIgnoreCase("THIAIR")) {
                setLoValue();
            }
            else if ( (mCurrentUom == UnitOfMeasure.MMOL.getValue() && glucose >= Constants.MMOL_LOWER_BOUND) ||
                    (mCurrentUom == UnitOfMeasure.MGDL.getValue() && glucose >= Constants.MGDL_LOWER_BOUND)  ) {
                // The unit comes from the reading's de_uom, not the preference. For mmol/L the
                // value is converted with convertMgdlToMmol and rounded by getRoundedNumber. For
                // mg/dL the int cast drops the fraction, so 123.7 shows as "123".
                if (uom == UnitOfMeasure.MMOL.getValue()) {
                    updateEditTextInputType(true);
                    LogUtils.logd(TAG, "mGlucoseValue=" + glucose );
                    double conversion = Utils.convertMgdlToMmol(glucose);
                    LogUtils.logd(TAG, "post conversion mGlucoseValue=" + conversion);
                    String mRoundedValue = String.valueOf(Utils.getRoundedNumber(conversion, 1));
                    LogUtils.logd(TAG, "mRoundedValue=" + mRoundedValue );
                    glucose_value.setText(mRoundedValue);
                }
                else {
                    String wholeValue = String.valueOf((int) glucose);
                    glucose_value.setText(wholeValue);
                }
            }

            // The id is stored as text and parsed as a long. Text that is not a number throws, and
            // the catch logs it and skips the rest of the fields.
            if (c.getString(c.getColumnIndex("de_id")) != null) {
                dataEntryItem.setId(Long.parseLong(c.getString(c.getColumnIndex("de_id"))));
            }

            // Stays -1 when the reading has no meter, so the name lookup below is skipped.
            int sourceId = -1;
            if (c.getString(c.getColumnIndex("de_meter")) != null) {
                dataEntryItem.setMeter(c.getInt(c.getColumnIndex("de_meter")));
                sourceId = dataEntryItem.getMeter();
            }

            if ( c.getInt(c.getColumnIndex("de_control")) == 1 )
                dataEntryItem.setControl(true);

            // The source type comes last. A meter reading disables the value field, shows the
            // meter's name from the sources map and turns editing off, and a control reading also
            // blocks tags and notes. Any other type counts as manual and is editable. When de_type
            // is null none of this runs, and isEditable keeps its value.
            if (c.getString(c.getColumnIndex("de_type")) != null) {
                int type = c.getInt(c.getColumnIndex("de_type"));
                if( type == Constants.ReadingSource.METER ) {
                    glucose_value.setEnabled(false);

                    String name = "";
                    // An id that is not in the map gives null, which the label shows as empty
                    // text.
                    if ( sourceId >= 0 && SourcesHelper.getInstance().getSourcesMap() != null )
                        name = SourcesHelper.getInstance().getSourcesMap().get(sourceId);
                    showMeterIconWithLabel(name);
                    isEditable = false;

                    if ( c.getInt(c.getColumnIndex("de_control")) == 1 )
                        allowTagAndNotesEdit = false;
                } else {
                    showManualIcon();
                    isEditable = true;
                }
                dataEntryItem.setType(type);
            }

        } catch (Exception e) {
            LogUtils.loge(TAG, e.getMessage());
        }
        return true;
    }

    /**
     * Checks the text as typed, in the current unit, not the stored mg/dL value. Empty text fails.
     * The hi and lo strings pass as they are. Anything else must parse as a number between the
     * unit's lower and upper bounds, both ends included. While editable, the watcher has already
     * turned non-numeric text into "0".
     */
    private boolean validateForm() {
        if (glucose_value.getText() == null || glucose_value.getText().length() == 0) {
            return false;

        } else if ( glucose_value.getText().toString().equals(getString(R.string.hi) ) ||  glucose_value.getText().toString().equals(getString(R.string.lo) ) ) {
            return true;
        } else {
            double mgValue = Double.parseDouble(glucose_value.getText().toString());
            // check for minimum and maximum glucose values in the current unit
            if ( mCurrentUom == UnitOfMeasure.MMOL.getValue() ) {
                if ( mgValue < Constants.MMOL_LOWER_BOUND || mgValue > Constants.MMOL_UPPER_BOUND  ) {
                    return false;
                }
            }
            else {
                if ( mgValue < Constants.MGDL_LOWER_BOUND || mgValue > Constants.MGDL_UPPER_BOUND  ) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Fails only for a time after now, and shows a toast when it does; a null item passes.
     * Example: today's date with an hour later than the current one is refused.
     */
    private boolean validateForm_Date() {
        if (dataEntryItem != null) {
            long mNow = System.currentTimeMillis();
            if (dataEntryItem.getDatetime() > mNow) {
                Toast.makeText(getActivity(), Html.fromHtml(getActivity().getString(R.string.error_future_time_cannot_be_added)), Toast.LENGTH_LONG
                ).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Example: "SICK,MEDS" with the meter tag PREMEAL gives "SICK,MEDS,PREMEAL", and null or ""
     * gives "PREMEAL". Meter tags are added even when the user list already holds them; the icon
     * strips show each icon once because addViews and addViews2 skip duplicates.
     */
    private String appendMeterTags(String selectedTags) {

        // make sure null is blanked out
        if ( selectedTags == null ) {
            selectedTags = "";
        }

        // append any meter tags to it
        StringBuffer sb = new StringBuffer().append(selectedTags);
        for (String tag : mMeterTags ) {
            if ( !sb.toString().isEmpty() ) {
                sb.append(",");
            }

            sb.append(tag);
        }

        return sb.toString();
    }

    // simple utility routine for adding/removing tags
    private String UpdateTags_helper(String TAG_NAME, boolean ischecked) {
        // Changes mUserTags in place and returns it joined with commas, in insertion order.
        // Example: from [SICK], checking MEDS gives "SICK,MEDS", and unchecking SICK after that
        // gives "MEDS". Checking a tag that is already present leaves the list unchanged, so a
        // repeated call from setChecked adds no duplicate.
        if ( mUserTags == null ) {
            mUserTags = new ArrayList<>();
        }

        // don't add if it already exists
        if ( ischecked && mUserTags.contains(TAG_NAME) ) {
            ;
        }
        // if this tag is no longer checked, and exists in the list, remove it
        else if ( !ischecked && mUserTags.contains(TAG_NAME) ) {
            mUserTags.remove(TAG_NAME);
        }
        else {
            mUserTags.add(TAG_NAME);
        }

        // join the user tags as a comma-separated list
        StringBuffer sb = new StringBuffer();
        for (String tag : mUserTags ) {
            if ( !sb.toString().isEmpty() ) {
                sb.append(",");
            }

            sb.append(tag);
        }

        return sb.toString();
    }

    /**
     * Two paths. A null item means a fresh manual entry, filled with now, the default site, no
     * tags and an empty value. An existing item, such as one kept when the view is rebuilt or
     * after AlertOption's reset, is shown from its own fields.
     */
    private void initializeScreen() {
        LogUtils.logd(TAG, "initializeScreen(); dataEntryItem=" + dataEntryItem);
        if (dataEntryItem == null) { /// when adding a new data entry screen
            // isEditable is set first, so the setText calls below run through the glucose watcher,
            // which stores 0 for the empty text.
            isEditable = true;
            dataEntryItem = new com.renvirix.tmair.Model.DataEntryItem();  // this will be edited by the users!
            showHiLoControls();

            // default is 'manual'
            showManualIcon();

            //set to current date time
            Calendar c = Calendar.getInstance();
            // The item gets the current instant and the device's offset. The rows show it with df
            // and with the 12-hour or 24-hour formatter, following the device setting.
            long now = c.getTimeInMillis();
            String dateString = df.format(now);
            String timeString ;
            dataEntryItem.setDatetime(now);
            dataEntryItem.setTimezoneOffset(Utils.getTimezoneOffset());
            date_of_reading.setText(dateString);
            date_of_reading.setTextColor(getResources().getColor(R.color.primary_secondary_text));

            try {
                time_format  = Settings.System.getInt(_context.getContentResolver(), Settings.System.TIME_12_24);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            if (DateFormat.is24HourFormat(getActivity())){
                timeString = df24.format(now);
            }else {
                timeString = df12.format(now);
            }

            time_of_reading.setText(timeString);
            time_of_reading.setTextColor(getResources().getColor(R.color.primary_secondary_text));
            notes.setText(getString(R.string.default_data_entry_glocuse_note));


            dataEntryItem.setNotes("");
            my_notes.setText("");
            notes.setTextColor(getResources().getColor(R.color.primary_secondary_text));
            my_notes.setTextColor(getResources().getColor(R.color.primary_secondary_text));
            dataEntryItem.setType(Constants.ReadingSource.MANUAL);
            finger.setChecked(true);
            alternate.setChecked(false);
            dataEntryItem.setSite(getString(R.string.default_data_entry_site_value));
            site.setText(getString(R.string.default_data_entry_site_value));
            site.setTextColor(getResources().getColor(R.color.primary_secondary_text));
            // The default tags go only to the taggs strip. All six boxes are then cleared, and
            // that fires their listeners wherever the checked state changes.
            displayNewItems2(getString(R.string.default_data_entry_tags));
            pre.setChecked(false);
            post.setChecked(false);
            sick_checkbox.setChecked(false);
            exercise_checkbox.setChecked(false);
            medication_checkbox.setChecked(false);
            other_checkbox.setChecked(false);
            // Stores the unit preference. The value starts at 0 and the field starts empty.
            dataEntryItem.setUom(PrefsUtils.getUOM(getActivity()));
            dataEntryItem.setGlucoseValue(0);
            glucose_value.setText("");
        } else {
            // Shows the date in the item's stored zone, as displayDataEntryItem does.
            if (dataEntryItem.getDatetime() > 0l) {
                long datetime = dataEntryItem.getDatetime();
                df.setTimeZone(TimeZone.getTimeZone(dataEntryItem.getTimezoneOffset()));
                String dateString = df.format(datetime);
                String timeString ;

                df24.setTimeZone(TimeZone.getTimeZone(dataEntryItem.getTimezoneOffset()));
                df12.setTimeZone(TimeZone.getTimeZone(dataEntryItem.getTimezoneOffset()));

                if (DateFormat.is24HourFormat(getActivity())){
                    timeString = df24.format(datetime);
                }else {
                    timeString = df12.format(datetime);
                }

                date_of_reading.setText(dateString);
                time_of_reading.setText(timeString);
            }

            // A meter item locks the value, the site and the time, and labels the meter. A control
            // item also blocks tags and notes.
            if ( dataEntryItem.getType() == Constants.ReadingSource.METER ) {
                isEditable = false;
                glucose_value.setEnabled(false);
                site.setEnabled(false);

                int sourceId = dataEntryItem.getMeter();
                String name = "";
                if ( SourcesHelper.getInstance().getSourcesMap() != null )
                    name = SourcesHelper.getInstance().getSourcesMap().get(sourceId);
                showMeterIconWithLabel(name);

                if ( dataEntryItem.getControl() ) {
                    allowTagAndNotesEdit = false;
                }
            }
            else {
                isEditable = true;
                showManualIcon();
            }

            // currentValue keeps setHiValue and setLoValue from running when the field already
            // shows that string. When hi or lo is already selected, another call would deselect it
            // and reset the value to 0.
            String currentValue = glucose_value.getText().toString();
            // In mg/dL, a value above MGDL_UPPER_BOUND shows hi, a low value from one of the named
            // meters shows lo, and anything else shows the whole number. A value of 0 takes the
            // last branch and shows "0".
            if ( dataEntryItem.getUom() == UnitOfMeasure.MGDL.getValue() ) {
                if (dataEntryItem.getGlucoseValue() > 0 &&
                        dataEntryItem.getGlucoseValue() > Constants.MGDL_UPPER_BOUND){
                    if (!currentValue.equals(getActivity().getString(R.string.hi)))
                        setHiValue();
                }else if (dataEntryItem.getGlucoseValue() > 0 &&
                        dataEntryItem.getGlucoseValue() < Constants.MGDL_LOWER_BOUND &&
                        (dataEntryItem.getMetername().equalsIgnoreCase("NIPROBGM") || dataEntryItem.getMetername().equalsIgnoreCase("TRUEAIR"))){
                    if (!currentValue.equals(getActivity().getString(R.string.lo)))
                        setLoValue();
                }else if (dataEntryItem.getGlucoseValue() > 0 && dataEntryItem.getGlucoseValue() < Constants.MGDL_LOWER_BOUND_HPALC && dataEntryItem.getMetername().equalsIgnoreCase("THIAIR")){
                    if (!currentValue.equals(getActivity().getString(R.string.lo)))
                        setLoValue();
                }else {
                    String wholeValue = String.valueOf((int)dataEntryItem.getGlucoseValue());
                    glucose_value.setText(wholeValue);
                }
            } else {
                // The mmol/L branch compares the stored value with the MMOL bounds. Otherwise it
                // shows the value as a decimal without rounding, such as "0.0" after AlertOption's
                // reset, which the watcher treats like an empty value.
                if (dataEntryItem.getGlucoseValue() > 0 && dataEntryItem.getGlucoseValue() > Constants.MMOL_UPPER_BOUND){
                    if (!currentValue.equals(getActivity().getString(R.string.hi)))
                        setHiValue();
                } else if (dataEntryItem.getGlucoseValue() > 0 &&
                        dataEntryItem.getGlucoseValue() < Constants.MMOL_LOWER_BOUND &&
                        (dataEntryItem.getMetername().equalsIgnoreCase("NIPROBGM") || dataEntryItem.getMetername().equalsIgnoreCase("TRUEAIR"))){
                    if (!currentValue.equals(getActivity().getString(R.string.lo)))
                        setLoValue();
                }else if (dataEntryItem.getGlucoseValue() > 0 && dataEntryItem.getGlucoseValue() < Constants.MMOL_LOWER_BOUND_HPALC && dataEntryItem.getMetername().equalsIgnoreCase("THIAIR")){
                    if (!currentValue.equals(getActivity().getString(R.string.lo)))
                        setLoValue();
                }else {
                    updateEditTextInputType(true);
                    glucose_value.setText(String.valueOf(dataEntryItem.getGlucoseValue()));
                }
            }
        }
    }

    private void hide(View v) {
        // GONE takes the view out of the layout, so the rows below it move up.
        v.setVisibility(View.GONE);
    }

    /**
     * Starts a circular reveal that grows from radius 0 to the longer side of the view, centred on
     * the midpoint of the view's bounds in its parent. The view becomes visible before the
     * animation starts. ViewAnimationUtils needs API level 21 or later.
     */
    private void revealView(final View v) {

        int cx = (v.getLeft() + v.getRight()) / 2;
        int cy = (v.getTop() + v.getBottom()) / 2;

        int radius = Math.max(v.getWidth(), v.getHeight());
        Animator animator = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, radius);
        v.setVisibility(View.VISIBLE);

        animator.start();

    }

    /**
     * Opens the tags panel and shows the site and notes summary lines with their panels collapsed.
     * After this or either toggle opens a panel, that panel is the only one of the three left
     * open.
     */
    private void showTagsView() {
        revealView(site_line);
        hide(iSite);
        hide(tag_line);
        revealView(itags);
        revealView(notes_line);
        hide(iNotes);
    }

    /**
     * Closes the tags panel back to its summary line and hides the close button.
     */
    private void hideTagsView() {
        hide(fab_update_tags);
        revealView(tag_line);
        hide(itags);
        revealView(site_line);
        revealView(notes_line);
    }

    /**
     * Opening the site panel collapses tags and notes to their summary lines. Closing it restores
     * the site line and hides the close button.
     */
    private void toggleSiteVisible(boolean visible) {
        if ( visible ) {
            revealView(iSite);
            hide(site_line);
            revealView(tag_line);
            hide(itags);
            revealView(notes_line);
            hide(iNotes);
        }
        else {
            revealView(site_line);
            hide(iSite);
            hide(fab_update_tags);
        }

    }

    /**
     * Same pattern as toggleSiteVisible, for the notes panel.
     */
    private void toggleNotesVisible(boolean visible) {
        if ( visible ) {
            revealView(tag_line);
            hide(itags);
            revealView(site_line);
            hide(iSite);
            hide(notes_line);
            revealView(iNotes);
        }
        else {
            revealView(notes_line);
            hide(iNotes);
            hide(fab_update_tags);
        }

    }

    /**
     * Passes a uri to the host's listener; does nothing after onDetach has cleared mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Attachment fails with a ClassCastException naming the activity when the host does not
     * implement OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Closes the loaded cursor along with the view. dataEntryItem and both flags stay on the
     * fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView loads the reading again, with a new cursor.
        if (updatemode != null)
            updatemode.close();
    }

    /**
     * Receives the picked time under the keys set_hour and set_minute; Bundle.getInt gives 0 for a
     * missing key. The Handler is created in a field initializer, so it is bound to the looper of
     * the thread that constructs the fragment.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.logd(TAG, "mHandler fired with time values");
            Bundle bundle = msg.getData();
            int hourOfDay = bundle.getInt("set_hour");
            int minute = bundle.getInt("set_minute");
            try {
                setTime(hourOfDay, minute);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Removes any earlier time picker and opens a new one in the same transaction, on the back
     * stack; show commits the transaction. The picker gets currentdate for both time arguments and
     * answers through mHandler.
     */
    public void showTimePickerDialog() {
        mStackLevel++;

        FragmentTransaction ft = getFragmentManager()
                .beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("timepicker");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        TimePickerFragment timePicker = TimePickerFragment.newInstance(mStackLevel, mHandler, currentdate.getTime(), currentdate.getTime());
        timePicker.show(ft, "timepicker");
    }

    /**
     * Keeps the date of currentdate and replaces the hour and minute, with seconds at 0. Example:
     * a day at 08:10 and a pick of 19:45 gives the same day at 19:45, shown as "07:45 PM" or
     * "19:45 ". dateTime then stores that instant in the item.
     */
    private void setTime(int hourOfDay, int minute) throws ParseException {

        Calendar cal = Calendar.getInstance(); // return current time

        if (currentdate == null)
            currentdate = cal;

        // adjust years given as an offset from 1900
        int y = currentdate.get(Calendar.YEAR);
        if (y < 200) {
            y += 1900;
        }
        int m = currentdate.get(Calendar.MONTH);
        int d = currentdate.get(Calendar.DAY_OF_MONTH);

        LogUtils.logd(TAG, "setTime(); setting to " + y + "; " + m + "; day" +
                        hourOfDay + "; " + minute
        );

        Calendar calnew = Calendar.getInstance();
        calnew.set(y, m, d, hourOfDay, minute, 0);
        currentdate = calnew;

        String timeString;
        DateFormat dateFormat = new DateFormat();

        // The picked time is in the device zone, which dateTime records for the reading.
        if (DateFormat.is24HourFormat(getActivity())) {
            df24.setTimeZone(currentdate.getTimeZone());
            timeString = df24.format(currentdate.getTime());
        } else {
            df12.setTimeZone(currentdate.getTimeZone());
            timeString = df12.format(currentdate.getTime());
        }
        time_of_reading.setText(timeString);
        time_of_reading.setTextColor(getResources().getColor(R.color.primaryAccentColor));
        dateTime(currentdate);
    }

    /**
     * Stores the instant and the device's current offset in the item. setTime and setDate both end
     * here, so the saved time matches the rows they have just drawn.
     */
    private void dateTime(Calendar currentdate) {

        this.currentdate = currentdate;
        dataEntryItem.setDatetime(currentdate.getTimeInMillis());
        dataEntryItem.setTimezoneOffset(Utils.getTimezoneOffset());

    }

    /**
     * Reads set_year, set_month and set_day. The year is passed on as its offset from 1900, and
     * setDate adds 1900 back whenever the value is below 200.
     */
    Handler mDateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            int year = bundle.getInt("set_year")-1900; // years since 1900
            int month = bundle.getInt("set_month");
            int day = bundle.getInt("set_day");
            setDate(year, month, day);

        }
    };

    /**
     * Builds the new date from the picker's year, month and day and from the hour and minute
     * already shown on the time row, so picking a date keeps the chosen time. The row is redrawn
     * and dateTime stores the result.
     */
    private void setDate(int year, int monthOfYear, int dayOfMonth) {
        String[] timeParts = new String[0];
        String[] splittime = new String[0];

        Calendar cal = Calendar.getInstance(); // return current time

        if (currentdate == null)
            currentdate = cal;

        // recover hour and minute from the displayed time text
        if (time_of_reading.getText() != null) {
            // Hour and minute are read back from the displayed time text, so it must look like the
            // df12 or df24 output. For example "07:45 PM" splits into "07" and "45 PM", giving hour
            // 19 and minute 45. "12:10 AM" gives hour 0. The marker is df12's own, in the device
            // language. The 24-hour text "19:45 " splits into "19" and "45", and since no marker
            // follows, the hour stays 19.
            timeParts = time_of_reading.getText().toString().split(":");
            splittime = timeParts[1].split(" ");
        }
        Log.e("someampm", "" + splittime.length);
        int hour;
        if (splittime.length > 1) {
            hour = Integer.parseInt(timeParts[0]);
            String[] ampm = df12.getDateFormatSymbols().getAmPmStrings();
            if (timeParts[1].endsWith(ampm[Calendar.PM]) && hour < 12) {
                hour = Integer.parseInt(timeParts[0]) + 12;
            } else if (timeParts[1].endsWith(ampm[Calendar.AM]) && hour == 12) {
                hour = 0;
            }
        } else {
            hour = Integer.parseInt(timeParts[0]);
        }
        // The minute is the first piece after the colon, with any marker left off.
        int minute = Integer.parseInt(splittime[0]);

        // adjust years given as an offset from 1900
        int y = year;
        if (y < 200) {
            y += 1900;
        }

        Calendar calnew = Calendar.getInstance();
        calnew.set(y, monthOfYear, dayOfMonth, hour, minute, 0);
        currentdate = calnew;

        String dateString = df.format(currentdate.getTime());
        date_of_reading.setText(dateString);
        date_of_reading.setTextColor(getResources().getColor(R.color.primaryAccentColor));
        dateTime(currentdate);

    }

    /**
     * Same transaction pattern as the time picker. The date picker opens on currentdate and
     * answers through mDateHandler; the last argument is marked setMax at the call.
     */
    public void showDatePickerDialog() {
        mDateStackLevel++;

        FragmentTransaction ft = getFragmentManager()
                .beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("datepicker");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DatePickerFragment datePicker = DatePickerFragment.newInstance(mDateStackLevel, mDateHandler, currentdate.getTime(), false /*setMax*/);
        datePicker.show(ft, "datepicker");
    }


    /**
     * Callback the host activity implements; onAttach enforces it.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Removes the sync and help items the host put in the menu, then adds the data-entry menu for
     * manual and meter readings alike. Meter readings lose the delete item, so only manual
     * readings can be deleted from this screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu.hasVisibleItems()) {
            menu.removeItem(R.id.action_sync);
            menu.removeItem(R.id.action_help);
        }

        if (dataEntryItem != null && dataEntryItem.getType() == Constants.ReadingSource.MANUAL) {
            getActivity().getMenuInflater().inflate(R.menu.menu_data_entry, menu);
        }
        if (dataEntryItem.getType() == Constants.ReadingSource.METER) {
            getActivity().getMenuInflater().inflate(R.menu.menu_data_entry, menu);

            // don't allow deleting in this view, in the case of meter records
            menu.removeItem(R.id.menu_delete);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity at once. Delete asks for confirmation first. Add checks and
        // saves the reading.
        int id = item.getItemId();
        switch (id) {

            case android.R.id.home:
                getActivity().finish();
                return true;
            case R.id.menu_delete:
                AlertDialog delete_alert = AskOption();
                delete_alert.show();
                return true;
            case R.id.menu_add:
                AddResult();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads the unit preference again, so the check and the warning text use the current setting.
     * The date check runs first and shows its own toast. Only a valid date reaches the value
     * check, and a failed value check plays the error sound and shows AlertOption.
     */
    private void AddResult() {
        MediaPlayer main;
        final int uom = PrefsUtils.getUOM(getActivity());
        mCurrentUom = uom;

        Log.d(TAG, "on save:meter name " + dataEntryItem.getMetername());

        if (validateForm_Date()) {
            if (validateForm()) {

                // For mmol/L, the value is recomputed from getRawGlucoseValue through
                // convertMmolToMgdl before saving, and the unit is stored with the item.
                if (uom == UnitOfMeasure.MMOL.getValue()) {
                    dataEntryItem.setUom(uom);
                    double value = Utils.convertMmolToMgdl(dataEntryItem.getGlucoseValue());
                    dataEntryItem.setGlucoseValue( Utils.convertMmolToMgdl(dataEntryItem.getRawGlucoseValue()));
                }

                Log.d(TAG, "on save: item is control value? " + dataEntryItem.getControl());

                // control readings are not saved
                if ( !dataEntryItem.getControl()) {
                    Uri noteUri = saveDataEntryItem(dataEntryItem);
                    LogUtils.logd(TAG, "results=" + noteUri);
                    if (noteUri != null) {
                        InputMethodManager hide_keyboard = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        returnToDataEntryList();
                    }
                    else {
                        return;
                    }
                }
                else {
                    InputMethodManager hide_keyboard = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    returnToDataEntryList();
                }
            } else {
                AlertDialog alert_wrong = AlertOption();
                main = MediaPlayer.create(getActivity(), R.raw.comperror);
                main.setAudioStreamType(AudioManager.STREAM_MUSIC);
                main.setLooping(false);
                main.start();
                alert_wrong.show();
            }
        }
    }

    /**
     * Builds the delete confirmation. On confirm the item is deleted, and both outcomes play the
     * same sound and go back, through returnToHomeAndSelectLogbook when a row was removed and
     * returnToDataEntryList otherwise. Cancel only closes the dialog.
     */
    private AlertDialog AskOption() {
        AlertDialog alertbox = new AlertDialog.Builder(getActivity())

                .setTitle(getString(R.string.action_reset))
                .setMessage(getString(R.string.data_entry_delete_warning))
                .setIcon(R.drawable.ic_action_delete)
                .setPositiveButton(getString(R.string.action_delete), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {


                        int deleted = deleteDataEntryItem(dataEntryItem);
                        if (deleted > 0) {
                            returnToHomeAndSelectLogbook();
                        } else {
                            returnToDataEntryList();
                        }
                        dialog.dismiss();

                    }
                })

                .setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {


                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();

                    }
                })

                .create();
        return alertbox;
    }

    /**
     * An item whose _id is 0 is treated as unsaved, and nothing is deleted. Otherwise the provider
     * deletes the rows whose _id matches the bound argument, and the count is returned. Any
     * exception is logged and the count read so far, 0, is returned.
     */
    private int deleteDataEntryItem(DataEntryItem dataEntry) {

        int deleted = 0;
        if (dataEntry.get_id() ==  0) {
            return deleted;
        }

        try {
            mContentResolver = getActivity().getContentResolver();
            Uri deleteLogbooksUri = Uri.parse(AppContracts.BASE_CONTENT_URI.toString() + "/data_entries/");

            ContentProviderOperation.newDelete(deleteLogbooksUri).
                    withYieldAllowed(true).
                    build();

            String query = "_id in(?)";
            String[] args = new String[1];
            args[0] = ""+dataEntry.get_id();
            deleted = mContentResolver.delete(AppContracts.DataEntries.CONTENT_URI, query, args );

            if ( deleted > 0 ) {
                LogUtils.logi(TAG, "Delete - _id in(?)");
            }

        } catch (Exception e) {
            LogUtils.logd(TAG, e.getMessage());
        }
        return deleted;
    }

    /**
     * The warning text matches the unit in mCurrentUom. OK clears the value and calls
     * initializeScreen, which finds the item present and redraws it: "0" in mg/dL or "0.0" in
     * mmol/L.
     */
    private AlertDialog AlertOption() {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());

        alertbox.setTitle(getActivity().getString(R.string.error_dialog_title));
        if (mCurrentUom == UnitOfMeasure.MMOL.getValue()) {
            alertbox.setMessage(getString(R.string.data_entry_wrong_value_warning_mmol));
        }
        else {
            alertbox.setMessage(getString(R.string.data_entry_wrong_value_warning_mgdl));
        }

        alertbox.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dataEntryItem.setGlucoseValue(0);
                glucose_value.setText("");
                initializeScreen();
                dialog.dismiss();
            }
        });

        return alertbox.create();
    }

    /**
     * An _id of 0 or more is saved as an update with the updated flag set to 1, and success
     * returns the table's content URI. A negative _id is inserted, and the insert's URI is
     * returned. null means nothing was written, which AddResult treats as a failure.
     */
    private Uri saveDataEntryItem(DataEntryItem dataEntryItem) {
        Uri rtnId = null;
        if (dataEntryItem.get_id() >= 0) {
            dataEntryItem.setUpdated(1);
            int update_results = DataEntryItemProviderContract.updateReading(getActivity(), dataEntryItem);
            if (update_results > 0) {
                rtnId = AppContracts.DataEntries.CONTENT_URI;
            }
        } else {
            rtnId = DataEntryItemProviderContract.insertNewReading(getActivity(), dataEntryItem);
        }
        return rtnId;
    }

    /**
     * Plays the short confirmation sound and leaves through the activity's back handling.
     */
    private void returnToHomeAndSelectLogbook() {

        MediaPlayer main = MediaPlayer.create(getActivity(), R.raw.tiny);
        main.setAudioStreamType(AudioManager.STREAM_MUSIC);
        main.setLooping(false);
        main.start();
        getActivity().onBackPressed();

    }

    /**
     * Same sound and back step as returnToHomeAndSelectLogbook.
     */
    private void returnToDataEntryList() {
        MediaPlayer main = MediaPlayer.create(getActivity(), R.raw.tiny);
        main.setAudioStreamType(AudioManager.STREAM_MUSIC);
        main.setLooping(false);
        main.start();
        getActivity().onBackPressed();
    }

    /**
     * Shows the hi and lo toggles and attaches their click handlers again on each call.
     * hideHiLoControls removes the handlers, so hidden toggles cannot fire.
     */
    private void showHiLoControls() {
        LogUtils.logd(TAG, "showHiLoControls()");
        mHiLoLayout.setVisibility(View.VISIBLE);
        mHiValue.setClickable(true);
        mHiValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vew) {
                setHiValue();
            }
        });
        mLoValue.setClickable(true);
        mLoValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLoValue();
            }
        });
    }

    private void hideHiLoControls() {
        mHiLoLayout.setVisibility(View.GONE);
        mHiValue.setClickable(false);
        mHiValue.setOnClickListener(null);
        mLoValue.setClickable(false);
        mLoValue.setOnClickListener(null);
    }

    /**
     * Toggles the hi state. Turning it off restores numeric input and sets the value to 0, with
     * "0" in the field. Turning it on stores the upper statistics bound, switches to text input
     * before the hi string is set, and clears lo. Example: tapping hi twice leaves "0" in the
     * field and 0 stored.
     */
    private void setHiValue() {
        if (mHiValue.isSelected()) {
            mHiValue.setSelected(false);

            // go back to regular edit text mode
            updateEditTextInputType(true);

            dataEntryItem.setGlucoseValue(0);
            glucose_value.setText("0");

        }
        else {
            dataEntryItem.setGlucoseValue(Constants.MGDL_UPPER_BOUND_STATISTICS);

            updateEditTextInputType(false);
            glucose_value.setText(getString(R.string.hi));

            mHiValue.setSelected(true);

            // make sure low is disabled...
            if (mLoValue.isSelected()) {
                mLoValue.setSelected(false);
            }
        }
    }

    /**
     * Mirror of setHiValue, using the lower statistics bound and the lo string, and clearing hi.
     */
    private void setLoValue() {
        if (mLoValue.isSelected()) {
            mLoValue.setSelected(false);

            // go back to regular edit text mode
            updateEditTextInputType(true);

            dataEntryItem.setGlucoseValue(0);
            glucose_value.setText("0");
        } else {
            dataEntryItem.setGlucoseValue(Constants.MGDL_LOWER_BOUND_STATISTICS);

            updateEditTextInputType(false);
            glucose_value.setText(getString(R.string.lo));

            mLoValue.setSelected(true);

            // make sure high is disabled...
            if (mHiValue.isSelected()) {
                mHiValue.setSelected(false);
            }
        }
    }

    /**
     * Clears both selections and restores numeric input; the field text and the stored value stay
     * as they are.
     */
    private void resetHiLoControls() {
        if (mHiValue.isSelected()) {
            mHiValue.setSelected(false);
        }
        if (mLoValue.isSelected()) {
            mLoValue.setSelected(false);
        }
        updateEditTextInputType(true);
    }

    /**
     * Numeric mode reads the unit preference again. mmol/L allows a decimal point and four
     * characters, as in "12.5"; mg/dL allows digits only and three characters, as in "450". Text
     * mode changes only the input type, so the last length filter stays in force.
     */
    private void updateEditTextInputType(boolean isNumber) {
        LogUtils.logd(TAG, "updateEditTextInputType(); numeric=" + isNumber );
        if (isNumber) {
            if (UnitOfMeasure.getByValue(PrefsUtils.getUOM(getActivity())).getLabel()
                    .equals(UnitOfMeasure.MMOL.getLabel())) {
                glucose_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                glucose_value.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
            }
            else {
                glucose_value.setInputType(InputType.TYPE_CLASS_NUMBER);
                glucose_value.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
            }
        }
        else {
            glucose_value.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Marks the reading as manual by showing the manual icon and hiding the meter icon and label.
     */
    private void showManualIcon() {
        mManualIcon.setVisibility(View.VISIBLE);
        mMeterIcon.setVisibility(View.GONE);
        mMeterLabel.setVisibility(View.GONE);
    }

    /**
     * Marks the reading as coming from a meter and shows the given name, which may be empty.
     */
    private void showMeterIconWithLabel(String meterName) {
        mManualIcon.setVisibility(View.GONE);
        mMeterIcon.setVisibility(View.VISIBLE);
        mMeterLabel.setVisibility(View.VISIBLE);
        mMeterLabel.setText(meterName);
    }

    // generic function to toggle non-modifiable checkboxes that are 'meter' tags
    private void toggleCheckbox(final String TAG, CompoundButton buttonView, boolean isChecked) {
        // The parameter TAG hides the class constant, so the log call names DataEntryFragment.TAG.
        LogUtils.logd(DataEntryFragment.TAG, "toggleCheckbox; tag=" + TAG + "; buttonView=" + buttonView + "; isChecked=" + isChecked );
        if ( dataEntryItem == null )
            dataEntryItem = new com.renvirix.tmair.Model.DataEntryItem();

        // - a meter tag never goes into the user tags; if the user is trying to UNCHECK IT, don't allow!
        if ( mMeterTags.contains(TAG) ) {
            // Checking the box again calls this method with isChecked true, and it then does
            // nothing.
            if ( !isChecked )
                buttonView.setChecked(true);
        }
        else {
            // Example: with user tags [POSTMEAL], checking pre first unchecks post. Post's
            // listener comes back here and removes POSTMEAL, and then PREMEAL is added, leaving
            // "PREMEAL".
            if ( isChecked && TAG.equals("PREMEAL") ) {
                post.setChecked(false);
            } else if ( isChecked && TAG.equals("POSTMEAL") ) {
                pre.setChecked(false);
            }

            String tags = UpdateTags_helper(TAG, isChecked);
            // Only an enabled box writes the item's user tags and redraws both strips with the
            // meter tags added.
            if ( buttonView.isEnabled() ) {
                dataEntryItem.setUserTags(tags);

                // display both the user selected tags AND any meter tags
                displayNewItems(appendMeterTags(tags));
                displayNewItems2(appendMeterTags(tags));
            }
        }
    }
}
