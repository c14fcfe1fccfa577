/*
 * Shows a fixed-width dropdown list below an anchor view, sized from the display's scaled density.
 * Each item click dismisses the popup, then forwards to the caller's optional listener; the popup
 * is returned so the caller can dismiss it later.
 */
package tw.com.fenrelio.zheno.ui;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import tw.com.fenrelio.zheno.R;

public class PopupWindowHelper {

	public static PopupWindow show(final Activity activity, View anchor, ListAdapter adapter, final AdapterView.OnItemClickListener listener){

	    float scale = activity.getResources().getDisplayMetrics().scaledDensity;
		final PopupWindow popup = new PopupWindow(activity);
		popup.setFocusable(true);
		popup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.accent));
		popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Width is 120 scaled units rounded to the nearest pixel; e.g. scale 2.0 gives 240.5,
		// truncated to 240.
		final int width = Double.valueOf(120 * scale + 0.5).intValue();
		popup.setWidth(width);

		ListView listView = new ListView(activity);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setCacheColorHint(0);
		listView.setSelector(ContextCompat.getDrawable(activity, android.R.color.transparent));
		listView.setDivider(ContextCompat.getDrawable(activity, R.drawable.white));
		listView.setDividerHeight(1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissing first closes the popup even if the caller's listener throws; with a
				// null listener the click only closes it.
				popup.dismiss();

				if(listener != null){
					listener.onItemClick(parent, view, position, id);
				}
			}
		});
        popup.setContentView(listView);
        
        popup.showAsDropDown(anchor, 0, (int) (4 * scale + 0.5));
        
        return popup;
	}

}
