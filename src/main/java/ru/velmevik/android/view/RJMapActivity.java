/*
 * Map screen that shows a location marker and lets the user search for an address. Starting
 * coordinates and address come from the "lat", "lon" and "extra_addr" extras. Tapping the address
 * field opens the system search, whose query arrives as an ACTION_SEARCH intent in onCreate or
 * onNewIntent. The query is saved as a recent suggestion and geocoded on a background task. The
 * first match moves the marker, replaces the address and is returned to the caller under the same
 * three keys.
 */
package ru.velmevik.android.view;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

import ru.velmevik.android.R;
import ru.velmevik.android.RJApp;
import ru.velmevik.android.api.RJError;
import ru.velmevik.android.api.methods.geocode.GeocoderObject;
import ru.velmevik.android.api.methods.geocode.GeocoderObjectCollection;
import ru.velmevik.android.api.methods.useraction.GeocodeRequest;
import ru.velmevik.android.api.methods.useraction.GeocodeResponse;
import ru.velmevik.android.view.map.PointOverlay;
import ru.velmevik.android.view.providers.SuggestionProvider;
import ru.velmevik.android.view.utils.AppUiUtils;

public class RJMapActivity extends MapActivity implements View.OnClickListener {

	/**
	 * Scale between degrees and the integer microdegrees that GeoPoint takes.
	 */
	public static final int E6 = 1000000;
	private float latitude;
	private float longitude;
	private MapView mapView;

	private PointOverlay currentPointOverlay;
	private EditText addressEdit;
	private String address;
	private float x;
	private float y;
	/**
	 * Shared result intent whose extras are overwritten by each successful search.
	 */
	private Intent resultIntent = new Intent();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_map);
		setTitle(R.string.map);

		addressEdit = (EditText) findViewById(R.id.map_address);
		mapView = (MapView) findViewById(R.id.map_view);
		mapView.setBuiltInZoomControls(true);

		// Both coordinates must be present; otherwise no marker is drawn and the map keeps its
		// default view.
		if (getIntent().hasExtra("lat") && getIntent().hasExtra("lon")) {
			latitude = getIntent().getFloatExtra("lat", 0.f);
			longitude = getIntent().getFloatExtra("lon", 0.f);

			drawPoint();
		}
		address = getIntent().getStringExtra("extra_addr");
		addressEdit.setText(address);
		addressEdit.setOnClickListener(this);

		// Also covers the case where the activity is launched directly with a search intent.
		handleSearchIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleSearchIntent(intent);
	}

	private void handleSearchIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);

			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
					SuggestionProvider.AUTHORITY, SuggestionProvider.MODE);
			suggestions.saveRecentQuery(query, null);

			doSearch(query);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Writes into the title bar view from the layout, so it only works after setContentView;
	 * onCreate keeps that order.
	 */
	public void setTitle(int titleId) {
		TextView titleText = (TextView) findViewById(R.id.title_bar_text);
		titleText.setText(titleId);
	}

	public void setTitle(CharSequence title) {
		TextView titleText = (TextView) findViewById(R.id.title_bar_text);
		titleText.setText(title);
	}

	private void drawPoint() {
		List<Overlay> mapOverlays = mapView.getOverlays();

		// Removes the previous marker overlay so only one point is shown after each new search.
		if (currentPointOverlay != null) {
			mapOverlays.remove(currentPointOverlay);
		}
		currentPointOverlay = new PointOverlay(getResources().getDrawable(R.drawable.ic_location_big));
		// Converts degrees to microdegrees, truncating toward zero; for example, a latitude of
		// 55.75 becomes 55750000.
		GeoPoint point = new GeoPoint((int) (latitude * E6), (int) (longitude * E6));
		OverlayItem overlayItem = new OverlayItem(point, "", "");
		currentPointOverlay.add(overlayItem);
		mapOverlays.add(currentPointOverlay);

		mapView.getController().animateTo(point);
		mapView.getController().setZoom(16);
		mapView.postInvalidate();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.map_address:
			// Tapping the address field starts a search instead of editing the text in place.
			onSearchRequested();
			break;
		}
	}

	private void doSearch(String query) {
		new SearchAsyncTask().execute(new String[] { query });
	}

	@Override
	public boolean onSearchRequested() {
		addressEdit.setVisibility(View.GONE);
		// The search box opens prefilled with the current address. The address field is hidden
		// while search is shown and reappears on cancel or once the geocode ends.
		startSearch(address, true, null, false);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchManager.setOnCancelListener(new SearchManager.OnCancelListener() {

			@Override
			public void onCancel() {
				addressEdit.setVisibility(View.VISIBLE);

			}
		});

		return false;
	}

	private class SearchAsyncTask extends AsyncTask<String, Void, GeocodeResponse> {

		private RJError error;
		private String query;

		@Override
		protected GeocodeResponse doInBackground(String... strings) {

			GeocodeResponse response = null;

			try {
				// Keeps the query so onPostExecute can show it as the new address.
				query = strings[0];
				response = (GeocodeResponse) RJApp.getClient().performRequest(
						new GeocodeRequest(strings[0]));
			} catch (RJError e) {
				e.printStackTrace();
				error = e;
				// Cancelling sends completion to onCancelled instead of onPostExecute, which is
				// where the error message is shown.
				cancel(false);
			}

			return response;
		}

		@Override
		protected void onCancelled() {
			// Restores the address field that onSearchRequested hid.
			addressEdit.setVisibility(View.VISIBLE);
			AppUiUtils.showNotification(RJMapActivity.this, error.getMessage());

		}

		@Override
		protected void onPostExecute(GeocodeResponse geocodeResponse) {
			GeocoderObjectCollection geocodeCollection = geocodeResponse.getCollection();

			List<GeocoderObject> geocoderObjects = geocodeCollection.getObjects();
			addressEdit.setVisibility(View.VISIBLE);

			// Only the first geocoder match is used; an empty list leaves the marker, the address
			// and the result unchanged.
			if (!geocoderObjects.isEmpty()) {
				GeocoderObject geocoderObject = geocoderObjects.get(0);

				latitude = (float) geocoderObject.getPoint().getLatitude();
				longitude = (float) geocoderObject.getPoint().getLongitude();
				// The typed query, not a name from the geocoder, becomes the stored address.
				address = query;
				addressEdit.setText(query);

				setResult();
				drawPoint();
			}

		}

	}

	/**
	 * Writes the same keys that onCreate reads, so the caller can pass them back to reopen the map
	 * at the chosen place.
	 */
	private void setResult() {
		resultIntent.putExtra("lat", latitude);
		resultIntent.putExtra("lon", longitude);
		resultIntent.putExtra("extra_addr", address);

		setResult(RESULT_OK, resultIntent);
	}

}
