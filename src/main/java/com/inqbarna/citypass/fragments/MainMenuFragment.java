/*
 * Main menu screen that keeps its feature buttons disabled until the server configuration is
 * available, then enables them. In debug builds it also offers a server selector.
 * ModelController.getConfiguration either reports the configuration as present at once or calls
 * back later through GetUrlsController.URLsReceived. The pay-by-phone button chains three steps:
 * fetch user info, fetch the current location, then choose a ticket list, a fee list or an error
 * display. progressDialog is shared across those steps and is cleared where the chain ends or
 * stops. hasConfiguration gates the settings entry points.
 */
package com.inqbarna.citypass.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.inqbarna.citypass.CityPassApplication;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.activities.ezmove.EzMoveListActivity;
import com.inqbarna.citypass.activities.ezpark.EzparkMapActivity;
import com.inqbarna.citypass.activities.paybyphone.PayByPhoneFeeListActivity;
import com.inqbarna.citypass.activities.paybyphone.PayByPhoneTicketListActivity;
import com.inqbarna.citypass.activities.preferences.MainSettingsActivity;
import com.inqbarna.citypass.activities.preferences.PayByPhoneSettingsActivity;
import com.inqbarna.citypass.controllers.APIController;
import com.inqbarna.citypass.controllers.GetUrlsController;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.model.Server;
import com.inqbarna.citypass.model.UserInfo;
import com.inqbarna.citypass.ui.AlertDialog;
import com.inqbarna.citypass.ui.PopUpPBPError;
import com.inqbarna.citypass.utils.map.MyLocation;

import java.util.ArrayList;

public class MainMenuFragment extends SherlockFragment implements ModelController.OnGetUserInfo{

	/**
	 * Shown while user info and location are fetched; dismissed and set to null in
	 * userInfoWithLocation or when no location can be requested.
	 */
	private ProgressDialog progressDialog;
    /**
     * Kept in a field so the location callback can stop updates once a fix arrives.
     */
    private MyLocation myLocation;
    /**
     * Set from checkConfiguration's result or later from urlsReceived; goSettings does nothing
     * while it is false.
     */
    private boolean hasConfiguration = false;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateOptionsMenu reads it.
     */
    private boolean hasActionBar;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (hasActionBar){
            // The id R.id.settings_menu is what onOptionsItemSelected matches to open settings.
            MenuItem menuItem = menu.add(Menu.NONE, R.id.settings_menu, 1, R.string.settings);
            menuItem.setIcon(R.drawable.settings_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings_menu){
            goSettings();
        }
        return super.onOptionsItemSelected(item);
    }

    private void goSettings() {
        if (hasConfiguration){
            Intent intent = new Intent(getActivity(), MainSettingsActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host activity to be a SherlockFragmentActivity; any other host
        // throws ClassCastException.
        ActionBar actionBar = ((SherlockFragmentActivity)activity).getSupportActionBar();
        if (actionBar == null)
            hasActionBar = false;
        else
            hasActionBar = true;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate( R.layout.main_menu_fragment, container, false);
        
        // Everything starts disabled, so no feature can be opened before configuration exists.
        disableButtons(view);
        // True means the configuration is already available; false means urlsReceived may still
        // arrive and enable the buttons.
        hasConfiguration = checkConfiguration(new GetUrlsController.URLsReceived(){

			@Override
			public void urlsReceived() {
				hasConfiguration = true;
				// Null once the user has left this screen: there are no buttons to enable.
				final Activity ac = getActivity();
				if (ac == null)
					return;
				// Posted to the UI thread because the callback may come from a network thread; it
				// enables the view captured from this onCreateView.
				ac.runOnUiThread(new Runnable() {
				     @Override
				     public void run() {
				    	 enableButtons(view);
				     }
				});
				
			}

			// On error the buttons stay disabled and settings stay blocked; nothing retries here.
			@Override
			public void urlsError() {
			}
			
		}
        );
        
        if (hasConfiguration)
        	enableButtons(view);
        

		// The settings button may be absent from the layout, so it is wired only if found.
		final View possibleSettings = view.findViewById(R.id.main_menu_setting_button);
        if (possibleSettings!=null) {
			possibleSettings.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goSettings();
				}
			});
		}
		
		return view;
    }

    private boolean checkConfiguration(GetUrlsController.URLsReceived listener){
    	return ModelController.initInstance().getConfiguration(listener);
    }

    private void enableButtons(View v){
        // Pay-by-phone and ez-move buttons are optional in the layout; the ez-park button below is
        // used without a null check, so the layout must contain it.
        View boton = v.findViewById(R.id.payByPhone);
        if (boton != null){
        	boton.setEnabled(true);
            boton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickPayByPhone();
                }
            });
        }
        
        boton = v.findViewById(R.id.ezMoveButton);
        if (boton != null) {
        	boton.setEnabled(true);
        	boton.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			ezMoveClick();
        		}
        	});
        }
        
        //Ez Park es obligatorio.
        boton = v.findViewById(R.id.ezParkButton);
    	boton.setEnabled(true);
    	boton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ezParkClick();
            }
        });
    	
    	// The server selector is set up each time the buttons are enabled.
    	setSpinnerServerSelection(v);
        
    }

    private void disableButtons(View v){
    	View button = v.findViewById(R.id.ezMoveButton);
    	if (button != null)
        	button.setEnabled(false);
        
        button = v.findViewById(R.id.payByPhone);
        if (button != null)
        	button.setEnabled(false);

		v.findViewById(R.id.ezParkButton).setEnabled(false);
    }

    private void setSpinnerServerSelection(View v) {
		if (!CityPassApplication.getConfigs().isDebug()){
			v.findViewById(R.id.debugLayout).setVisibility(View.GONE);
		}
		else{

			v.findViewById(R.id.debugLayout).setVisibility(View.VISIBLE);

			Spinner spinner = (Spinner)v.findViewById(R.id.server_selector);
	        // Spinner entries are the Server objects from ModelController, shown with Server's
	        // toString.
	        ArrayAdapter<Server> dataAdapter = new ArrayAdapter<Server>(getActivity(), android.R.layout.simple_spinner_item, ModelController.initInstance().getServers());
	        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinner.setAdapter(dataAdapter);
	        // Spinner also reports its initial selection, so the first listed server becomes
	        // active as soon as the selector is shown; each change switches APIController's server
	        // and clears ModelController's data.
	        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View arg1,
										   int arg2, long arg3) {
					Server item = (Server)parent.getItemAtPosition(arg2);
					APIController.setServer(item.getServerType());
					ModelController.initInstance().resetData();
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
	}

	private void clickPayByPhone(){
        // When the pay-by-phone controller is inactive, the user is offered the settings screen;
        // otherwise user info is loaded.
        if(!ModelController.initInstance().getPayByPhoneController().isActive()){
        	final Dialog d=new Dialog(getActivity(), R.style.MyDialog);
            d.setContentView(R.layout.pop_up_pay_by_phone);

            ((TextView)d.findViewById(R.id.title)).setText(R.string.parking_payment);
            ((TextView)d.findViewById(R.id.text2)).setText(R.string.go_settings);

            d.findViewById(R.id.go_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	Intent i = new Intent(getActivity(), PayByPhoneSettingsActivity.class);
                	startActivity(i);
                    d.dismiss();
                }
            });
            d.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });

            d.show();
        }
        else{
             progressDialog = new ProgressDialog(getActivity());
             progressDialog.setMessage(getResources().getString(R.string.loading_data));
             progressDialog.show();

		     // This fragment is the OnGetUserInfo listener, so the result arrives in
		     // onUserInfoReceived.
		     ModelController.initInstance().getUserInfo(this, ModelController.initInstance().getPayByPhoneController().getUserId());
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
    	super.onActivityCreated(arg0);

    	try {
			// Shows "v." plus the installed versionName; if the lookup fails it is only logged and
			// the label keeps its layout text.
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			((TextView)getView().findViewById(R.id.version)).setText("v." + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }

    private void ezParkClick(){

    	Intent intent = new Intent(getActivity(), EzparkMapActivity.class);
    	startActivity(intent);
            
    }
    
    private void ezMoveClick(){

    		Intent intent = new Intent(getActivity(), EzMoveListActivity.class);
    		startActivity(intent);
        
    }

    /**
     * Ends the pay-by-phone chain. Error codes 0 and -300 both go to the user-info checks: any fee
     * tickets open the ticket list, an empty list opens the fee list. Null user info with -300
     * shows a server error. Null info with 0 does nothing. Any other code opens PopUpPBPError.
     */
    private void userInfoWithLocation(final int errorCode, UserInfo ui, final Location location){
    	if(progressDialog != null){
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
        
        if(errorCode== -300 || errorCode == 0){
            if(ui != null && ui.getFeeTickets().size() > 0){
                // Show the user's current tickets
                Intent i = PayByPhoneTicketListActivity.getCallingIntent(getActivity(), (ArrayList)ui.getFeeTickets(), location.getLatitude(),location.getLongitude());
                startActivity(i);

            }

            else if(ui != null && ui.getFeeTickets().size() == 0){
                // Call pay by phone starting activity
            	startActivity(PayByPhoneFeeListActivity.getCallingIntent(getActivity(), location.getLatitude(), location.getLongitude()));
            }
            else if(errorCode == -300){
            	if(getActivity() != null){
            		getActivity().runOnUiThread(new Runnable() {

            			@Override
            			public void run() {
            				AlertDialog alert = new AlertDialog(getActivity(), R.string.server_error);
                            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									// Dismissing the server-error alert also finishes the hosting
									// activity.
									getActivity().finish();
								}
							});
            				alert.show();
            			}
            		});
            	}
                
            }
        }else if(getActivity() != null){
            
        	// Other codes are passed unchanged to PopUpPBPError, and only while the fragment still
        	// has an activity.
        	getActivity().runOnUiThread(new Runnable() {
        		
        		@Override
        		public void run(){
        			PopUpPBPError pbpError = new PopUpPBPError(getActivity(), errorCode);
                    pbpError.show();
        		}
        	});
        }
    }

    @Override
    public void onUserInfoReceived(final int errorCode, final UserInfo ui){
        final Activity ac=getActivity();
        if(ac != null){
            // The location request and any dialog are started on the UI thread, because this
            // callback may arrive from another thread.
            ac.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myLocation= new MyLocation();
                    MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
                        @Override                 
                        public void updateLocation(Location location, boolean doCalls) {
                            Activity ac=getActivity();
                            if (ac!=null) {
                                // The first fix received while attached stops updates, so the
                                // chain finishes only once.
                                myLocation.removeUpdates();
                                userInfoWithLocation(errorCode,ui, location);
                            }
                        }
                    };
                    // False means no location could be requested. The user is offered the location
                    // settings screen, with request code RETURN_FROM_SETTINGS.
                    if( !myLocation.getLocation(getActivity(), MainMenuFragment.this, locationResult)){
                        // The progress dialog is closed first so the location alert is not left
                        // behind it.
                        if(progressDialog != null){
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        new android.app.AlertDialog.Builder(getActivity())
                        .setTitle(R.string.location)
                        .setMessage(R.string.settings_location_off)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Started from the fragment, so the result returns to this
                                // fragment's onActivityResult with that request code.
                                startActivityForResult(myIntent,MyLocation.RETURN_FROM_SETTINGS);
                            }
                        }).show();
                    }
                }
            });
        }
    }    
}
