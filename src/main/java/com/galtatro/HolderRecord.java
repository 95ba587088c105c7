/*
 * Runs one screen that creates, edits or shows a policy holder: name, birth date, phone, email,
 * notes and up to four image documents. The mode comes from the launching intent and sets which
 * menu, listeners and editable fields apply. On save or update with newly picked images, the
 * screen chains Drive activities: a folder query (request 800) and then one upload per slot (901
 * to 904). Each result handler starts the next step, and the last one writes the row through the
 * holder content provider. Document paths and Drive ids are merged into a DocumentMap entry keyed
 * by the holder's phone number and stored as text in the holder row.
 */
package com.galtatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.galtatro.backup.Holder;
import com.galtatro.googleDrive.DriveServiceActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;

import org.json.JSONException;

/**
 * A single activity serves all three modes; record_key, set once in onCreate, picks the branch in
 * nearly every method. Fields hold the form values and the per-slot document state between the
 * picker, the Drive uploads and the final database write.
 */
public class HolderRecord extends Activity 
{
	
	/**
	 * Request code for the contact picker started from the phone-number button; onActivityResult
	 * matches it to read the chosen contact's number.
	 */
	private static final int PICK_CONTACT 		= 1000;	
	/**
	 * Request code used when this screen relaunches itself for editing; a RESULT_OK reply closes
	 * this screen too.
	 */
	private final int GET_UPDATE_RESULT 		= 0;
	/**
	 * Request code for the document picker started from the image slots; onActivityResult
	 * matches it to place the picked image.
	 */
	private final int SELECT_FOLDER 			= 1;
	/**
	 * Row id of the holder being edited or viewed, taken from the "key_holder_id" extra; it stays
	 * null for a new record and is the key for loads, updates and deletes.
	 */
	private String _holderidclicked 			= null;
	
	private EditText 	et_holdername			= null;
	private EditText 	et_holderdob			= null;
	private EditText 	et_holderphonenumber	= null;
	private EditText 	et_holderemailid		= null;
	private EditText 	et_holdernotes			= null;

	private ImageView	iv_document1 			= null;	
	private ImageView	iv_document2			= null;	
	private ImageView	iv_document3			= null;	
	private ImageView	iv_document4			= null;	
	/**
	 * Remembers which of the four slots opened the picker, so the picker result, which carries no
	 * slot number, can be routed by reference comparison to the right slot.
	 */
	private ImageView 	iv_document 			= null;

	private ImageButton btn_document1			= null;
	private ImageButton btn_document2			= null;
	private ImageButton btn_document3			= null;
	private ImageButton btn_document4			= null;
	
	/**
	 * Form values copied from the EditTexts at save time, or from the database in edit and view
	 * mode; updateDocumentRecord writes these rather than rereading the widgets.
	 */
	private String	_sHolderName				= null;
	private String	_sHolderDob					= null;
	private String	_sHolderPhoneno				= null;
	private String	_sHolderEmailid				= null;
	private String	_sHolderNotes				= null;
	/**
	 * Serialized DocumentMap text as stored in the holder row; every add or remove rebuilds it
	 * from DocumentMap.getDocumentMapTable().
	 */
	private String	_sHolderdocument			= null;

	/**
	 * Set only when an image is picked in this session; a non-null value both counts the slot for
	 * upload and makes updateDocumentRecord write that slot.
	 */
	private Uri sourceUri1 						= null;	
	private Uri sourceUri2 						= null;
	private Uri sourceUri3 						= null;
	private Uri sourceUri4 						= null;
	/**
	 * Shown only while uploads run and dismissed in updateDocumentRecord; it stays null when no
	 * image was picked.
	 */
	private ProgressDialog mProgressDialog 		= null;
	/**
	 * Starts at 1, so the first successful upload sets the bar to 1 of progressCountMax.
	 */
	private int progressCount 					= 1;
	/**
	 * Number of picked images, summed from the four sourceUri fields when save or update is
	 * pressed.
	 */
	private int progressCountMax 				= 0;

	/**
	 * For each slot, docN is the local copy's path under the app document folder and linkN is the
	 * Drive file id returned by the upload; both are loaded from DocumentMap in edit and view
	 * mode.
	 */
	private String doc1 = null;
	private String link1 = null;
	private String doc2 = null;
	private String link2 = null;
	private String doc3 = null;
	private String link3 = null;
	private String doc4 = null;
	private String link4 = null;

	/**
	 * Drive folder id returned by the folder query; it is passed to each upload as the target
	 * folder.
	 */
	private String folderId = "";
	private int record_key = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.holder_record);

		//view objects
		et_holdername 		= (EditText)findViewById(R.id.et_holdername);
		et_holderdob		= (EditText)findViewById(R.id.et_holderdob);
		et_holderphonenumber = (EditText)findViewById(R.id.et_holderphonenumber);
		et_holderemailid 	= (EditText)findViewById(R.id.et_holderemailid);
		et_holdernotes 		= (EditText)findViewById(R.id.et_holdernotes);
		
		TextView tvPhoneNumberGuide = (TextView)findViewById(R.id.tv_phonenumberguide);		
		ImageButton mobileNumberButton = (ImageButton)findViewById(R.id.ib_mobilenumber);
		btn_document1 = (ImageButton)findViewById(R.id.btn_document1);
		btn_document2 = (ImageButton)findViewById(R.id.btn_document2);
		btn_document3 = (ImageButton)findViewById(R.id.btn_document3);
		btn_document4 = (ImageButton)findViewById(R.id.btn_document4);
        iv_document1 = (ImageView)findViewById(R.id.iv_document1);
        iv_document2 = (ImageView)findViewById(R.id.iv_document2);
        iv_document3 = (ImageView)findViewById(R.id.iv_document3);
        iv_document4 = (ImageView)findViewById(R.id.iv_document4);

        // Free builds hide the delete buttons; the image click listeners below send free users to
        // the pro info screen instead.
        if(BuildConfig.isFree) {
			btn_document1.setVisibility(View.GONE);
			btn_document2.setVisibility(View.GONE);
			btn_document3.setVisibility(View.GONE);
			btn_document4.setVisibility(View.GONE);
		}

        //set on click notification for mobile number card
        mobileNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the contacts list; the chosen contact comes back under PICK_CONTACT and
                // its number is filled in by onActivityResult.
                Intent pickContact =new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(pickContact, PICK_CONTACT);
            }
        });
        
        //set on click notification for ImageView1
        iv_document1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {				
				if(BuildConfig.isFree){
					Utils.launchProInfoActivity(getApplicationContext());
				}else{
					//save which image view was clicked, this will help while setting image in onActivityResult
					iv_document = iv_document1;

					// In view mode a click opens the stored local file in ImageViewer; in new and
					// edit mode it opens the picker, and the chosen image replaces this slot.
					if(record_key != Constants.RECORD_VIEW) {
						openDocumentPicker();
					} else {
						showImageViewer(doc1);
					}
				}
			}
		});

        //set on click notification for ImageView2
        iv_document2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {				
				if(BuildConfig.isFree){
					Utils.launchProInfoActivity(getApplicationContext());
				}else{
					iv_document = iv_document2;
					if(record_key != Constants.RECORD_VIEW) {
						openDocumentPicker();
					} else {
						showImageViewer(doc2);
					}
				}
			}
		});

        //set on click notification for ImageView3
        iv_document3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {				
				if(BuildConfig.isFree){
					Utils.launchProInfoActivity(getApplicationContext());
				}else{
					iv_document = iv_document3;
					if(record_key != Constants.RECORD_VIEW) {
						openDocumentPicker();
					} else {
						showImageViewer(doc3);
					}
				}	
			}
		});

        //set on click notification for ImageView4
        iv_document4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {				
				if(BuildConfig.isFree){
					Utils.launchProInfoActivity(getApplicationContext());
				}else{
					iv_document = iv_document4;
					if(record_key != Constants.RECORD_VIEW) {
						openDocumentPicker();
					} else {
						showImageViewer(doc4);
					}
				}
			}
		});
		
		//set on click notification for delete document1
        btn_document1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Slot indexes run 0 to 3 for documents 1 to 4. Clearing sourceUri1 keeps
				// updateDocumentRecord from re-adding the removed slot on save.
				removeDocument(_sHolderdocument, _sHolderPhoneno, _sHolderName, 0);
				_sHolderdocument = DocumentMap.getDocumentMapTable();
				sourceUri1 = null;
			}
		});

		//set on click notification for delete document2
        btn_document2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {				
				removeDocument(_sHolderdocument, _sHolderPhoneno, _sHolderName, 1);
				_sHolderdocument = DocumentMap.getDocumentMapTable();
				sourceUri2 = null;
			}
		});
		
		//set on click notification for delete document 3
        btn_document3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {				
				removeDocument(_sHolderdocument, _sHolderPhoneno, _sHolderName, 2);
				_sHolderdocument = DocumentMap.getDocumentMapTable();
				sourceUri3 = null;
			}
		});
		
		//set on click notification for delete document4
        btn_document4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {				
				removeDocument(_sHolderdocument, _sHolderPhoneno, _sHolderName, 3);
				_sHolderdocument = DocumentMap.getDocumentMapTable();
				sourceUri4 = null;
			}
		});
		
		//DatePicker for calender 
		final Calendar myCalendar = Calendar.getInstance();
		final DatePickerDialog.OnDateSetListener date =  new DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
			{
				// DatePicker months are zero-based, so the +1 turns index 0 into month 1 before
				// Utils.getMonth formats it.
				String month = Utils.getMonth(monthOfYear + 1, getApplicationContext());
				String strDay = null;
				// Single-digit days go through Utils.getFormattedDay; days 10 to 31 are used as
				// plain numbers, so day 15 gives "15".
				if((dayOfMonth >= 1) && (dayOfMonth <= 9)) {
					strDay = Utils.getFormattedDay(dayOfMonth, getApplicationContext());
				} else {
					strDay = Integer.toString(dayOfMonth);
				}
				String sdob = (strDay) + "-" + month + "-" + year;
				et_holderdob.setText(sdob);
            }
        };
        
		et_holderdob.setOnClickListener(new View.OnClickListener()
        {
	        @Override
	        public void onClick(View arg0) 
			{
	            // The dialog always opens on today's date, because onDateSet writes only the text
	            // field and never changes myCalendar.
	            new DatePickerDialog(HolderRecord.this, date, myCalendar
						.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
			                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
	        }
        });
		
		//check bundle contain
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			// "NewRecord" selects new mode and "ViewRecord" selects view mode, case-insensitively.
			// Any other value, including a missing record_key, means edit mode, which is how
			// onClickEdit's intent arrives here.
			String key = extras.getString("record_key");
			if((null != key) && (key.equalsIgnoreCase("NewRecord"))) {
			    record_key = Constants.RECORD_NEW;	
			}
			else if((null != key) && (key.equalsIgnoreCase("ViewRecord"))) {
				//View record
				_holderidclicked = extras.getString("key_holder_id");
				record_key = Constants.RECORD_VIEW;
			} else {
				//Edit record
			  	_holderidclicked = extras.getString("key_holder_id");
				record_key = Constants.RECORD_EDIT;
			}
		}

		//setting the focus
		if (record_key == Constants.RECORD_NEW) { //New Record
			et_holdername.requestFocus();
		} else { //Edit or view record
			// NOTE: following method makes the editing not possible
			et_holdername.setFocusableInTouchMode(false);
			et_holdername.setFocusable(false);

			//populate the fields in edit and view mode
			update_edit_form_view();

			// View mode turns every field read-only and hides the contact button, its guide text
			// and the delete buttons; the image slots stay clickable to open the viewer.
			if (record_key == Constants.RECORD_VIEW) {
				mobileNumberButton.setVisibility(View.GONE);
				tvPhoneNumberGuide.setVisibility(View.GONE);
				
				ConfigUI.setEditTextAsTextView(et_holdername);
				ConfigUI.setEditTextAsTextView(et_holderdob);
				ConfigUI.setEditTextAsTextView(et_holderphonenumber);
				ConfigUI.setEditTextAsTextView(et_holderemailid);
				ConfigUI.setEditTextAsTextView(et_holdernotes);
				btn_document1.setVisibility(View.GONE);
				btn_document2.setVisibility(View.GONE);
				btn_document3.setVisibility(View.GONE);
				btn_document4.setVisibility(View.GONE);
			}
		}

	    Drawable dr = getResources().getDrawable(R.drawable.ic_action_about);
	    Rect bounds = new Rect(0, 0, dr.getIntrinsicHeight(), dr.getIntrinsicWidth());
	    dr.setBounds(bounds);

        AdView adView = (AdView) this.findViewById(R.id.adView);        
        // Paid builds hide the banner; all other builds load an ad into it.
        if(BuildConfig.isPaid) {
			adView.setVisibility(View.GONE);
        } else {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getMenuInflater();
		// Edit mode gets cancel and save, new mode gets save, and view mode gets delete and
		// modify; with record_key 0 no menu is inflated.
		if(Constants.RECORD_EDIT == record_key) {
			menuInflater.inflate(R.menu.menu_modify_view, menu);
		} else if(record_key == Constants.RECORD_NEW) {
			menuInflater.inflate(R.menu.menu_save_view, menu);
		} else if(record_key == Constants.RECORD_VIEW) {
			menuInflater.inflate(R.menu.menu_detail_view, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}    
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
		// Actions are dispatched by mode, so the same item id can only do something in the mode
		// whose menu inflated it.
		if(record_key == Constants.RECORD_EDIT) {
			int id = item.getItemId();
			if (R.id.menu_cancel_top == id){
				onClickCancel();
				return true;			
			} else if(R.id.menu_save_top == id) {
				onClickUpdate();			
				return true;
			} else {
				return super.onOptionsItemSelected(item);
			}
		} else if(record_key == Constants.RECORD_NEW) {
			int id = item.getItemId();
			if (R.id.menu_save_top == id){
				onClickSave();
				return true;			
			} else {
				return super.onOptionsItemSelected(item);
			}
		} else if(record_key == Constants.RECORD_VIEW) {
			int id = item.getItemId();
			switch(id) {
			case R.id.menu_delete_top:
				onClickDelete();
				return true;
			case R.id.menu_modify_top:
				onClickEdit();
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		} else {
			return super.onOptionsItemSelected(item);
		}
    }
    
	/* Respond to Cancel from our Action bar */
    private void onClickCancel() {
    	finish();
    	return;
    }    

	/* Respond to SAVE from our Action bar */
    private void onClickSave() 
    {
    	//Get the values from UI component
    	_sHolderName 	= et_holdername.getText().toString();		
		_sHolderDob 	= et_holderdob.getText().toString();			
		_sHolderPhoneno = et_holderphonenumber.getText().toString();
		_sHolderEmailid = et_holderemailid.getText().toString();		
		_sHolderNotes 	= et_holdernotes.getText().toString();

		// The duplicate-name check runs only for new records, since in edit mode the name field
		// cannot be changed.
		if(true == Database.is_policyholder_exist_in_record(getApplicationContext(), _sHolderName)) {
			et_holdername.setError("Holder Name already exist");
			et_holdername.requestFocus();
			return;
		}

		if(validate_form_data() == 0) {
			return; 
		}

		// Count only the images picked in this session; slots that already existed from the
		// database add nothing here.
		if(sourceUri1 != null) progressCountMax++;
		if(sourceUri2 != null) progressCountMax++;
		if(sourceUri3 != null) progressCountMax++;
		if(sourceUri4 != null) progressCountMax++;

		// With images to upload, a non-cancelable progress dialog is shown and the Drive chain
		// starts; updateDocumentRecord then runs from the 904 result, not here.
		if(progressCountMax > 0) {
			mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			mProgressDialog.setTitle("Uploading images");
           	mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMax(progressCountMax);
           	mProgressDialog.show();

           	queryFolderAndUploadFileOnDrive();
		} else {
			// With no images picked, the row is written at once and the activity finishes.
			updateDocumentRecord();
		}
    }
    
     /* Respond to UPDATE from our Action bar*/ 
    private void onClickUpdate() 
    {
    	//Get the values from UI component
    	_sHolderName 	= et_holdername.getText().toString();		
		_sHolderDob 	= et_holderdob.getText().toString();			
		_sHolderPhoneno = et_holderphonenumber.getText().toString();
		_sHolderEmailid = et_holderemailid.getText().toString();		
		_sHolderNotes 	= et_holdernotes.getText().toString();

		// Same flow as onClickSave, but without the duplicate-name check.
		if(validate_form_data() == 0) {
			return; 
		}

		if(sourceUri1 != null) progressCountMax++;
		if(sourceUri2 != null) progressCountMax++;
		if(sourceUri3 != null) progressCountMax++;
		if(sourceUri4 != null) progressCountMax++;

		if(progressCountMax > 0) {
			mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			mProgressDialog.setTitle("Uploading images");
           	mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMax(progressCountMax);
           	mProgressDialog.show();

           	queryFolderAndUploadFileOnDrive();
		} else {
			updateDocumentRecord();
		}
    }
    
    /**
     * Returns 1 when the form may be saved and 0 after putting an error on the offending field and
     * focusing it.
     */
    private int validate_form_data() {
		if(_sHolderName.equals("")) {
			et_holdername.setError("Name cannot be empty");
			et_holdername.requestFocus();
			return 0;
		}

		// A phone number is required only when an image was picked, because the phone number is
		// the key of the DocumentMap entry that holds the document paths.
		if( (sourceUri1 != null) || (sourceUri2 != null) || (sourceUri3 != null) || (sourceUri4 != null) ) {
			if( (_sHolderPhoneno == null) || (_sHolderPhoneno.equals("")) ) {
				et_holderphonenumber.setError("Phone number cannot be empty");
				et_holderphonenumber.requestFocus();
				return 0;
			}
		}	
		return 1;
    }

	/* populate fields in Edit/View Record mode */
    private void update_edit_form_view()
    {
		// Loads the holder by _holderidclicked; when no row is found, only a toast is shown and
		// the fields stay empty.
		Holder holder = Database.get_holder_detail(getApplicationContext(), _holderidclicked);
		if(null == holder) {
			Toast.makeText(this, "Holder is not available !", Toast.LENGTH_SHORT).show();
		} else {
			et_holdername.setText(holder.policyholdername);	
			et_holderdob.setText(holder.holderdob);
			et_holderphonenumber.setText(holder.holderphoneno);
			et_holderemailid.setText(holder.holderemailid);
			et_holdernotes.setText(holder.holderotherdetails);

			_sHolderName 		= holder.policyholdername;	
			_sHolderDob 		= holder.holderdob;
			_sHolderPhoneno 	= holder.holderphoneno;
			_sHolderEmailid 	= holder.holderemailid;
			_sHolderNotes 		= holder.holderotherdetails;
			_sHolderdocument 	= holder.holderdocument;
			Trace.info("", holder.policyholdername + "document:" + _sHolderdocument);
			try {
				// Rebuilds the DocumentMap for this holder's phone number from the stored text. A
				// parse error is only logged, and the code goes on with whatever getElement
				// returns.
				DocumentMap.loadDocumentMapTable(_sHolderPhoneno, _sHolderdocument);
			} catch (JSONException e) {
				Trace.error("", "Exception:" + e.toString());
			}
	
			// A null entry means the holder has no documents; in view mode all four slots are then
			// hidden.
			DocumentRecord dr = DocumentMap.getElement(_sHolderPhoneno);
			if(dr != null) {
				doc1 = dr.getDoc1();
				link1 = dr.getLink1();
				doc2 = dr.getDoc2();
				link2 = dr.getLink2();
				doc3 = dr.getDoc3();
				link3 = dr.getLink3();
				doc4 = dr.getDoc4();
				link4 = dr.getLink4();
				// For each slot, a stored path shows its image; a missing path hides the delete
				// button, and in view mode it also hides the slot.
				if(doc1 != null) {
					setImageView(iv_document1, doc1);
				} else { //No file is set for this record
					btn_document1.setVisibility(View.GONE);
					if(record_key == Constants.RECORD_VIEW) {
						iv_document1.setVisibility(View.GONE);
					}
				}
				if(doc2 != null) {
					setImageView(iv_document2, doc2);
				} else { //No file is set for this record
					btn_document2.setVisibility(View.GONE);
					if(record_key == Constants.RECORD_VIEW) {
						iv_document2.setVisibility(View.GONE);
					}
				}
				if(doc3 != null) {
					setImageView(iv_document3, doc3);	
				} else { //No file is set for this record
					btn_document3.setVisibility(View.GONE);
					if(record_key == Constants.RECORD_VIEW) {
						iv_document3.setVisibility(View.GONE);
					}
				}
				if(doc4 != null) {
					setImageView(iv_document4, doc4);
				} else { //No file is set for this record
					btn_document4.setVisibility(View.GONE);
					if(record_key == Constants.RECORD_VIEW) {
						iv_document4.setVisibility(View.GONE);
					}
				}
			} else {
				//no documents are in record
				if(record_key == Constants.RECORD_VIEW) { //view mode
					iv_document1.setVisibility(View.GONE);
					iv_document2.setVisibility(View.GONE);
					iv_document3.setVisibility(View.GONE);
					iv_document4.setVisibility(View.GONE);
				}
			}
	    }
    }

	@Override
	protected void onActivityResult(int reqestCode, int resultCode, Intent data)
	{
		super.onActivityResult(reqestCode, resultCode, data);

		if (reqestCode == PICK_CONTACT) 
		{ 
			// Only an OK result is handled; a cancelled contact pick leaves the phone field
			// unchanged.
			if (resultCode == Activity.RESULT_OK)
			{
				Uri contactData = data.getData();
				Cursor cur = getContentResolver().query(contactData, null, null, null, null);

				boolean hasPhone = false;
				String contact_id = null;

				if(cur != null && cur.moveToFirst()) 
				{
					cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					contact_id 	= cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

					// HAS_PHONE_NUMBER is read as text and parsed; "1" means the contact has at
					// least one number.
					String has_ph = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					hasPhone = Integer.valueOf(has_ph).intValue() == 1;

					if(hasPhone) {
						// Looks up all phone rows of the contact by its id. The loop overwrites
						// _sHolderPhoneno on each row, so the last number read is kept, unless a
						// null, empty or "null" value stops the loop early.
						Cursor phones = getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + 
							contact_id, null, null);
							
						while (phones != null && phones.moveToNext()) 
						{
							_sHolderPhoneno = phones.getString(phones.getColumnIndex
							(ContactsContract.CommonDataKinds.Phone.NUMBER));

							if((_sHolderPhoneno == null) || 
							   (_sHolderPhoneno.compareToIgnoreCase("null") == 0) || 
							   (_sHolderPhoneno.compareToIgnoreCase("") == 0) ||
							   (_sHolderPhoneno.length() == 0)){
								break;
							}
						}
						if (phones != null) {
							phones.close();
						}
					}

					//Now update the text view on the screen. we have data in _sHolderPhoneno.
					et_holderphonenumber.setText(_sHolderPhoneno);
					cur.close();
				}
			}
		} else if(reqestCode == GET_UPDATE_RESULT) {
			// The edit screen started by onClickEdit replied OK, so this screen closes as well.
			if (resultCode == Activity.RESULT_OK){
				//close the current activity
				finish();
			}
		} else if(reqestCode == SELECT_FOLDER) { //document picker
        	// Picker result. The image is only shown and remembered here; nothing is copied or
        	// uploaded until save or update.
        	if((resultCode == RESULT_OK) && (data != null)) {

        		Uri uri = data.getData();
        		
				String sFilename = Utils.getFilenameFromUri(getApplicationContext(), uri);	        	

				// The check is case-insensitive through toUpperCase, so "scan.JPG" and "scan.jpg"
				// both pass, while "scan.pdf" is rejected with a toast.
				if(!(sFilename.toUpperCase().contains(".JPEG") || sFilename.toUpperCase().contains(".JPG") || sFilename.toUpperCase().contains(".PNG"))) {
				    Toast.makeText(getApplicationContext(), "File format not supported", Toast.LENGTH_SHORT).show();
				}	else {
			       	// Routes the result to the slot saved in iv_document by the click listener.
			       	// docN gets its future local path now, and the copy is made later in
			       	// saveHolderDocInAppFolder.
			       	if(iv_document == iv_document1) {
	       				sourceUri1 = uri;
	        			doc1 = getDestinationFilePath(uri);
	        			iv_document1.setImageURI(uri);
			        } else if(iv_document == iv_document2) {
			        	sourceUri2 = uri;
			        	doc2 = getDestinationFilePath(uri);
			        	iv_document2.setImageURI(uri);
			        } else if(iv_document == iv_document3) {
			        	sourceUri3 = uri;
	        			doc3 = getDestinationFilePath(uri);
	        			iv_document3.setImageURI(uri);
			        } else if(iv_document == iv_document4) {
			        	sourceUri4 = uri;
	        			doc4 = getDestinationFilePath(uri);
	        			iv_document4.setImageURI(uri);
			        }
				}
				
        	}
        } else if(reqestCode == Constants.REQUEST_CODE_DRIVE_QUERY_FOLDER) {
        	//on return from drive, result is received on this function
	        switch(resultCode) {
	        	case Constants.RESULT_TRY_AGAIN:
	        		Trace.debug("", "REQUEST_CODE_DRIVE_QUERY: RESULT_TRY_AGAIN");
	        		break;
	        	case Constants.RESULT_SUCCESS:
	        		Trace.debug("", "REQUEST_CODE_DRIVE_QUERY: RESULT_SUCCESS");
	        		if(data != null) {
	        			folderId = data.getStringExtra(Constants.REQUEST_DRIVE_FILEID);
		        		Trace.debug("", "REQUEST_CODE_DRIVE_QUERY: Folder present on Google Drive:" + folderId);
					
						// Starts the upload chain at slot 1. saveHolderDocInAppFolder returns null
						// for an unpicked slot, but updateDocumentRecord uses docN only when
						// sourceUriN is set, so the null is never stored.
						doc1 = saveHolderDocInAppFolder(sourceUri1, Constants.REQUEST_CODE_DRIVE_UPLOAD1);
		        	}
	        		break;
	        	case Constants.RESULT_FAILURE:
	        		Trace.debug("", "REQUEST_CODE_DRIVE_QUERY: Folder not present on Google Drive");
	        		break;
        	}
        } else if(reqestCode == Constants.REQUEST_CODE_DRIVE_UPLOAD1) {
			// On success the returned extra is the Drive file id kept in link1, and the bar
			// advances; a failure shows a toast and leaves link1 unchanged.
			switch(resultCode) {
	        	case Constants.RESULT_SUCCESS:
					link1 = data.getStringExtra(Constants.REQUEST_DRIVE_FILEID);
	        		Trace.debug("", "file upload1: " + link1);
	        		mProgressDialog.setProgress(progressCount++);
					break;
	        	case Constants.RESULT_FAILURE:
	        		Toast.makeText(getApplicationContext(), "Failed to Upload 1/4 document", Toast.LENGTH_SHORT).show();
	        		break;
        	}
			//Continue with next doc
			doc2 = saveHolderDocInAppFolder(sourceUri2, Constants.REQUEST_CODE_DRIVE_UPLOAD2);
	    } else if(reqestCode == Constants.REQUEST_CODE_DRIVE_UPLOAD2) {
			// Same handling as slot 1, storing link2 and then starting slot 3.
			switch(resultCode) {
	        	case Constants.RESULT_SUCCESS:
					link2 = data.getStringExtra(Constants.REQUEST_DRIVE_FILEID);
	        		Trace.debug("", "file upload2: " + link2);
	        		mProgressDialog.setProgress(progressCount++);
					break;
	        	case Constants.RESULT_FAILURE:
	        		Toast.makeText(getApplicationContext(), "Failed to Upload 2/4 document", Toast.LENGTH_SHORT).show();
	        		break;
        	}
			//Continue with next doc
			doc3 = saveHolderDocInAppFolder(sourceUri3, Constants.REQUEST_CODE_DRIVE_UPLOAD3);
		} else if(reqestCode == Constants.REQUEST_CODE_DRIVE_UPLOAD3) {
			// Same handling as slot 1, storing link3 and then starting slot 4.
			switch(resultCode) {
	        	case Constants.RESULT_SUCCESS:
					link3 = data.getStringExtra(Constants.REQUEST_DRIVE_FILEID);
	        		Trace.debug("", "file upload3: " + link3);
	        		mProgressDialog.setProgress(progressCount++);
					break;
	        	case Constants.RESULT_FAILURE:
	        		Toast.makeText(getApplicationContext(), "Failed to Upload 3/4 document", Toast.LENGTH_SHORT).show();
	        		break;
        	}
			//Continue with next doc
			doc4 = saveHolderDocInAppFolder(sourceUri4, Constants.REQUEST_CODE_DRIVE_UPLOAD4);
		} else if(reqestCode == Constants.REQUEST_CODE_DRIVE_UPLOAD4) {
			// The last step of the chain. After link4 is recorded, or the failure is reported, all
			// picked slots and the form are written in updateDocumentRecord.
			switch(resultCode) {
	        	case Constants.RESULT_SUCCESS:
					link4 = data.getStringExtra(Constants.REQUEST_DRIVE_FILEID);
	        		Trace.debug("", "file upload4: " + link4);
	        		mProgressDialog.setMessage("Uploading document " + progressCount++);
					break;
	        	case Constants.RESULT_FAILURE:
	        		Toast.makeText(getApplicationContext(), "Failed to Upload 4/4 document", Toast.LENGTH_SHORT).show();
	        		break;
        	}
			updateDocumentRecord();
		}
	}
	
	/* Respond to DELETE from our Action bar
     * 1) No delete in new record mode.
     * 2) In view mode, will confirm using Alert dialog & go for deletion
     */ 
 	private void onClickDelete() 
 	{
  		//first check whether this name is used in our policy record
  		//retrive the holder name from DB, using holder id as key.
  		Holder holder = Database.get_holder_detail(getApplicationContext(), _holderidclicked);
		if(null == holder) {
  			Toast.makeText(this, "No Holder details has been added yet", Toast.LENGTH_LONG).show();
  			return;
  		} else {
  			// A holder whose name appears in any policy row cannot be deleted; the toast names
  			// that holder.
  			boolean bInPolicyData = Database.is_policyholdername_used_in_policy_data(getApplicationContext(), holder.policyholdername);
  			if(true == bInPolicyData)  {
  				Toast.makeText(getApplicationContext(), "Can't delete. '" + holder.policyholdername + "' is being used in policy record", Toast.LENGTH_LONG).show();
  				return;
  			}
  		}
		  
  		//display dialog box for confirmation
  		AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		alert.setTitle("Confirm");		
  		alert.setMessage("Do you really want to Delete?");
		alert.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				//delete the row in table
				delete_holder();	
			}
		});		
		
		alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});			
		
		AlertDialog dialog = alert.create();
		dialog.show();
		// The buttons can only be fetched after show(), which is why the text color is set after
		// the dialog is displayed.
		Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		btnNegative.setTextColor(getResources().getColor(R.color.alert_dialog_button_text_color));
		btnPositive.setTextColor(getResources().getColor(R.color.alert_dialog_button_text_color));		
  	}
  	
   /**
    * Deletes the holder row by id through the provider. Exactly one deleted row counts as success
    * and closes the screen; any other count keeps it open with a failure toast.
    */
   private void delete_holder()
   {
		Uri uri = HolderDbProvider.getPolicyholderContentUri();
		String strWhere = HolderDbProvider.getPolicyholderId() + "=?";
		String[] whereArgs = { String.valueOf(_holderidclicked) };
	    int count = getContentResolver().delete(uri, strWhere, whereArgs);
	    if (count == 1) 
	    {
			//close the current activity
			finish();

			//set the status on the bar
			Toast.makeText(getApplicationContext(), "Holder deleted successfuly", Toast.LENGTH_SHORT).show();
	    } else {
	    	Toast.makeText(getApplicationContext(), "Sorry, Holder delete Failed !", Toast.LENGTH_SHORT).show();
	    }
	    return;	    
  	}

	/* Respond to EDIT from our Action bar */  	
  	private void onClickEdit() {
 		//Loading HolderRecord activity in edit mode
 		Intent nextScreen = new Intent(getApplicationContext(), HolderRecord.class);

 		//Sending holder id to the edit activity 
 		nextScreen.putExtra("key_holder_id", _holderidclicked);
		// Started for result so that an OK reply from the edit screen also closes this view screen
		// in onActivityResult.
		startActivityForResult(nextScreen, GET_UPDATE_RESULT);
 	}

	private void openDocumentPicker() {

		// Below API 19 a chooser over ACTION_GET_CONTENT is used; newer devices use
		// ACTION_OPEN_DOCUMENT with openable content. Both accept any MIME type, and the file
		// extension check happens in onActivityResult.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        	Intent intent = new Intent();
        	intent.setType("*/*"); //This will allow all file types.
        	intent.setAction(Intent.ACTION_GET_CONTENT);
        	startActivityForResult(Intent.createChooser(intent, "Select Image"), SELECT_FOLDER);	
        } else {
       	 	// This is new android SDK 19 file picker.
        	Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*"); //This will allow all file types.
			startActivityForResult(intent, SELECT_FOLDER);
       	}
	}

	/**
	 * Reloads the map from the given serialized text before removing a slot, so the removal
	 * applies to the current stored state; a parse error is logged and the removal still runs.
	 */
	private void removeDocument(String document, String key, String holderName, int index) {
		try {
			DocumentMap.loadDocumentMapTable(key, document);
		} catch (JSONException e) {
			Trace.error("", e.toString());
		}

		DocumentMap.removeElement(key, index);
		_sHolderdocument = DocumentMap.getDocumentMapTable();
	}

	/**
	 * Same load step as removeDocument, then stores the path and Drive id in the given slot and
	 * reserializes the map into _sHolderdocument.
	 */
	private void addDocument(String document, String key, String holderName, int index, String doc, String link) {
		try {
			DocumentMap.loadDocumentMapTable(key, document);
		} catch (JSONException e) {
			Trace.error("", e.toString());
		}

		DocumentMap.addElement(key, index, doc, link);
		_sHolderdocument = DocumentMap.getDocumentMapTable();
	}

	/**
	 * Keeps only the last name segment of the picked file and places it under the app document
	 * folder, so "scans/card.jpg" becomes "<doc folder>/card.jpg".
	 */
	private String getDestinationFilePath(Uri uri) {
        String sFilename = Utils.getFilenameFromUri(getApplicationContext(), uri);	        	
		if(sFilename != null) {
			sFilename = new File(sFilename).getName();
		}
		String destinationFilename = Utils.getStorageAppDocPath(null) + "/" + sFilename;
		return destinationFilename;
	}

	/**
	 * Copies the picked image into the app folder and then starts its Drive upload under
	 * requestCode; it returns the local path, or null when the slot has no picked image.
	 */
	private String saveHolderDocInAppFolder(Uri uri, int requestCode) {
		String destinationFilename = null;
		if(uri != null) {
			
			String sFilename = Utils.getFilenameFromUri(getApplicationContext(), uri);	        	

	        destinationFilename = getDestinationFilePath(uri);

			savefileToAppDoc(uri, destinationFilename);

			//Upload the file on drive
			try{
				// The resolved file path is only logged; the upload itself is given the URI
				// string.
				String filepath = Utils.getFilePath(getApplicationContext(), uri);
				Trace.info("", "uri scheme: " + filepath);
				uploadFileToGoogleDrive(uri.toString(), sFilename, folderId, requestCode);
			}catch(Exception e){
				Trace.info("", "uri: " + uri.toString() + ", scheme:" + uri.getScheme());
				Trace.error("", e.toString());
			}
		} else {
			Trace.error("", "uri is null, skip uploading");
			// Even an empty slot launches the Drive activity with null extras, so its result still
			// arrives under this request code and the chain moves on to the next slot.
			uploadFileToGoogleDrive(null, null, null, requestCode);
		}
		return destinationFilename;
	}

	/**
	 * Copies the content behind the URI to the destination path. Any exception is logged and the
	 * partial file is left in place; both streams are closed in finally.
	 */
	private void savefileToAppDoc(Uri uri, String destinationFilename) {
		Trace.verbose("", "destinationFilename:" + destinationFilename);

		BufferedInputStream bis = null; 
		BufferedOutputStream bos = null; 

		try {
			InputStream iStream =  getContentResolver().openInputStream(uri);
			if(null != iStream) {
				bis = new BufferedInputStream(iStream);

				// Append mode is false, so an existing file with the same name is overwritten.
				bos = new BufferedOutputStream(new FileOutputStream(destinationFilename, false));

				// Copies in 1024-byte chunks until read returns -1 at end of stream; each write
				// uses len so a short last chunk is written exactly.
				byte[] buf = new byte[1024];
				int len = bis.read(buf);
				while(len != -1) {
				   bos.write(buf, 0, len);
				   len = bis.read(buf);
				}
			}
		} catch (Exception e) {
			Trace.error("", e.toString());
		} finally {
			try {
				if(bis != null) bis.close();
				if(bos != null) bos.close();
			} catch (Exception e) {
				Trace.error("", e.toString());
			}
		}
	}

	/**
	 * Passes the local file path to ImageViewer under the same extra key the Drive requests use.
	 */
	private void showImageViewer(String Filename) {
		Intent intent = new Intent(this, ImageViewer.class);
		intent.putExtra(Constants.REQUEST_DRIVE_FILEPATH, Filename);
		startActivity(intent);
	} 

	/**
	 * REQUEST_DRIVE_FILEID carries the target folder id on the way in; the result uses the same
	 * key to return the uploaded file's id.
	 */
	private void uploadFileToGoogleDrive(String filepath, String sFilename, String folderId, int requestCode) {
		// launch DriveServiceActivity to upload a file to Google Drive.
		Intent intent = new Intent(this, DriveServiceActivity.class);
		intent.putExtra(Constants.REQUEST_DRIVE_KEY, Constants.REQUEST_DRIVE_UPLOAD_FILE);
		intent.putExtra(Constants.REQUEST_DRIVE_FILEPATH, filepath);
		intent.putExtra(Constants.REQUEST_DRIVE_FILENAME, sFilename);
		intent.putExtra(Constants.REQUEST_DRIVE_FILEID, folderId);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * First step of the upload chain; its result under request code 800 supplies folderId and
	 * starts the slot 1 upload.
	 */
	private void queryFolderAndUploadFileOnDrive() {
        Intent intent = new Intent(getApplicationContext(), DriveServiceActivity.class);
        intent.putExtra(Constants.REQUEST_DRIVE_KEY, Constants.REQUEST_DRIVE_QUERY_FOLDER);
		startActivityForResult(intent, Constants.REQUEST_CODE_DRIVE_QUERY_FOLDER);
	}
	
	/**
	 * Final step of save and update: merges the new slots into the document map, writes the row
	 * and closes the screen.
	 */
	private void updateDocumentRecord() {

		//make output string
		if(sourceUri1 != null) addDocument(_sHolderdocument, _sHolderPhoneno, _sHolderName, 0, doc1, link1);
		if(sourceUri2 != null) addDocument(_sHolderdocument, _sHolderPhoneno, _sHolderName, 1, doc2, link2);
		if(sourceUri3 != null) addDocument(_sHolderdocument, _sHolderPhoneno, _sHolderName, 2, doc3, link3);
		if(sourceUri4 != null) addDocument(_sHolderdocument, _sHolderPhoneno, _sHolderName, 3, doc4, link4);
		_sHolderdocument = DocumentMap.getDocumentMapTable();

		//Save the holder details in holder provider
		ContentValues values = new ContentValues();
		values.put(HolderDbProvider.POLICYHOLDERNAME, _sHolderName);
		values.put(HolderDbProvider.HOLDERDOB, _sHolderDob); 
		values.put(HolderDbProvider.HOLDERPHONENO, _sHolderPhoneno);
		values.put(HolderDbProvider.HOLDEREMAILID, _sHolderEmailid);
		values.put(HolderDbProvider.HOLDERDOCUMENT, _sHolderdocument);
		values.put(HolderDbProvider.HOLDEROTHERDETAILS, _sHolderNotes);

		// Used only for updates; it matches the holder by the id this screen was opened with.
		String selection = HolderDbProvider.getPolicyholderId() + " = ? ";
		String[] args = { _holderidclicked };

		// In new mode the row is inserted and in edit mode the existing row is updated; both
		// return RESULT_OK with UPDATE_RESULT to the caller.
		if(record_key == Constants.RECORD_NEW) {
        	getContentResolver().insert(HolderDbProvider.getPolicyholderContentUri(), values);
			
			Intent intent = new Intent();
			intent.putExtra("UPDATE_RESULT", true);
			setResult(Activity.RESULT_OK, intent);

			Toast.makeText(getBaseContext(), "Holder details added successfully.", Toast.LENGTH_SHORT).show();
		} else if(record_key == Constants.RECORD_EDIT) {
			getContentResolver().update(HolderDbProvider.getPolicyholderContentUri(), values, selection, args);
			setResult(Activity.RESULT_OK, new Intent().putExtra("UPDATE_RESULT", true));
			Toast.makeText(getBaseContext(), "Holder details Updated", Toast.LENGTH_SHORT).show();
		}

		// The dialog is null when no image was picked, so it is dismissed only when one was shown.
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		finish();
	}

	/**
	 * Decodes the stored local file into the slot. A missing file leaves the slot's current image,
	 * and a decode error is only logged.
	 */
	private void setImageView(ImageView imageView, String Filename) {
		try {
			File imgFile = new File(Filename);
			if(imgFile.exists()) {
				Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				imageView.setImageBitmap(myBitmap);
			}
		} catch (Exception e) {
			Trace.error("", e.toString());
		}
	}
}
