/*
 * Lists nearby places that can be added as new venues. On every resume a background thread reads
 * the current location and asks FacebookApi for places within MAX_LOCATION_RADIUS, with this
 * fragment as the callback. onCompleted parses the returned places into Venue objects. On another
 * worker thread it drops those whose Facebook page id is already in the venue content provider,
 * then hands the rest to the adapter on the UI thread. Without a location, a dialog offers the
 * location settings or closes the activity; a tapped venue goes to a host activity implementing
 * AddLocationController.
 */
package com.nordelix.fragment.add;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.nordelix.R;
import com.nordelix.adapter.list.AddLocationAdapter;
import com.nordelix.controller.AddLocationController;
import com.nordelix.data.api.FacebookApi;
import com.nordelix.data.model.db.Venue;
import com.nordelix.data.model.db.VenueColumns;
import com.nordelix.data.model.db.VenueSelection;
import com.nordelix.fragment.BaseFragment;
import com.nordelix.utils.LocationHelper;
import com.nordelix.utils.TrackingManager;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class AddLocationFragment extends BaseFragment
    implements GraphRequest.GraphJSONArrayCallback, AddLocationAdapter.AddLocationListener
{
  /**
   * Search radius passed to FacebookApi.getLocations together with the current location.
   */
  public static final int MAX_LOCATION_RADIUS = 100;

  @Bind(R.id.list)
  RecyclerView mList;

  /**
   * Held on the fragment rather than the view, so onActivityCreated can reuse it when it already
   * holds places; it also supplies divider margins.
   */
  private AddLocationAdapter mAdapter;

  public static AddLocationFragment create()
  {
    return new AddLocationFragment();
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflateAndBind(inflater, container, R.layout.fragment_add_location);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    mList.setLayoutManager(new LinearLayoutManager(getContext()));
    // A fresh adapter is made when none exists or the existing one is empty; an adapter that
    // already holds places is kept and only reattached if the list lost it, so a recreated view
    // keeps its results.
    if (mList == null || mAdapter == null || mAdapter.getItemCount() <= 0)
    {
      mAdapter = new AddLocationAdapter(getContext());
      mAdapter.setClickCallback(this);
      mList.setAdapter(mAdapter);
    }
    else
    {
      if (mList.getAdapter() == null)
        mList.setAdapter(mAdapter);
    }
    if (mList != null && mAdapter != null)
    {
      // The adapter acts as margin provider, so it decides the inset of each divider line.
      mList.addItemDecoration(
          new HorizontalDividerItemDecoration.Builder(getContext())
              .colorResId(R.color.colorPrimaryNeutral)
              .marginProvider(mAdapter)
              .build());
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    TrackingManager.sendView(getContext(), "add_location_1");
    // The location lookup runs off the UI thread, and a new thread starts on each resume, so every
    // return to the screen triggers a fresh search.
    new Thread(new Runnable() {
      @Override
      public void run() {
        // get current location
        Location location = LocationHelper.getCurrentLocation();
        if (location != null)
        {
          // Results arrive in onCompleted because this fragment is passed as the Graph callback.
          FacebookApi.getLocations(location, MAX_LOCATION_RADIUS, AddLocationFragment.this);
        } else
        {
          // The user may have left the screen meanwhile; then there is nothing to show it on.
          final Activity activity = getActivity();
          if (activity == null)
          {
            return;
          }
          // location not available show dialog
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // alert change settings
              AlertDialog dialog = new AlertDialog.Builder(getContext())
                  .setMessage(R.string.location_unavailable_label_new_location)
                  .setCancelable(false)
                  .setPositiveButton(R.string.howitworks_title_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                  })
                  .setNegativeButton(R.string.add_location_facebook_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                      // Cancelling closes the whole activity, since nothing can be listed without
                      // a location.
                      getActivity().finish();
                    }
                  })
                  .create();
              dialog.show();
            }
          });
        }
      }
    }).start();
  }

  /**
   * Callback after the response returns from facebook.
   */
  @Override
  public void onCompleted(JSONArray objects, GraphResponse response)
  {
    // A null or empty result leaves the adapter unchanged.
    if (objects != null && objects.length() != 0)
    {
      // Keyed by Facebook page id, so duplicate ids collapse into one entry holding the last
      // parsed venue; ids A, B, A give two entries.
      final Map<String, Venue> venues = new HashMap<>();
      final String[] availableIds = new String[objects.length()];
      for (int i = 0; i < objects.length(); i++) {
        Venue venue = FacebookApi.parseLocationToVenue(objects.optJSONObject(i));
        if (venue != null)
        {
          // Slots for objects that fail to parse stay null.
          availableIds[i] = venue.facebookPageId;
          venues.put(venue.facebookPageId, venue);
        }
      }
      new Thread(new Runnable() {
        @Override
        public void run() {
          // The user may have left the screen since the places arrived.
          final Activity activity = getActivity();
          if (activity == null)
          {
            return;
          }
          // Selects stored venues whose facebook_page_id is one of the returned ids, so those can
          // be removed from the map before display.
          VenueSelection sel = new VenueSelection()
              .facebookPageId(availableIds);
          Cursor fbIdsCursor = activity.getContentResolver().query(
              VenueColumns.CONTENT_URI,
              new String[]{"facebook_page_id"},
              sel.sel(),
              sel.args(),
              null);
          if (fbIdsCursor != null)
          {
            // drop venues that are already stored
            if (fbIdsCursor.getCount() > 0) {
              // Rewinds before the loop so the first moveToNext lands on the first row.
              fbIdsCursor.moveToPosition(-1);
              while (fbIdsCursor.moveToNext()) {
                String fbId = fbIdsCursor.getString(fbIdsCursor.getColumnIndex("facebook_page_id"));
                // For example, if places A, B and C come back and B is already stored, only A and
                // C reach the list.
                venues.remove(fbId);
              }
            }
            fbIdsCursor.close();
          }

          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (mAdapter != null)
              {
                // HashMap order is undefined, so the list does not follow the response order; the
                // null check covers an adapter that was never created.
                mAdapter.setLocations(new ArrayList<Venue>(venues.values()));
              }
            }
          });
        }
      }).start();

    }
  }

  /**
   * The listener for when the user selects a location to add.
   *
   * @param venue The venue selected.
   */
  @Override
  public void onLocationClicked(Venue venue)
  {
    // A host activity that does not implement AddLocationController ignores the click.
    if (getActivity() instanceof AddLocationController) {
      ((AddLocationController) getActivity()).addLocation(venue);
    }
  }
}
