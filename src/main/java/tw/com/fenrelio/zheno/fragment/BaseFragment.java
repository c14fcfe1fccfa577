/*
 * Serves as a base fragment that logs lifecycle callbacks and gives subclasses empty saveState and
 * restoreState hooks. saveState runs on each pause. restoreState runs once when the activity is
 * created, and again on a resume that follows a pause. Its own view is just a TextView that shows
 * a title argument or the class name.
 */
package tw.com.fenrelio.zheno.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tw.com.fenrelio.zheno.utils.LOG;

public class BaseFragment extends Fragment {
    public static BaseFragment newInstance() {
        BaseFragment fragment = new BaseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the title under the "TITLE" key that onCreateView reads.
     */
    public static BaseFragment newInstance(String title) {
        BaseFragment fragment = new BaseFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView t = new TextView(getActivity());
        t.setText(getClass().getSimpleName());

        // Assumes getArguments is non-null. Both newInstance methods set a Bundle, but a fragment
        // built another way without arguments would fail here.
        if (getArguments().containsKey("TITLE")) {
            t.setText(getArguments().getString("TITLE"));
        }

        return t;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LOG.v("onActivityCreated()");

        restoreState();
    }

    protected void saveState() {

    }

    protected void restoreState() {

    }


    /**
     * Set on pause so that the first onResume after creation skips restoreState, which
     * onActivityCreated has already run.
     */
    private boolean mPause = false;
    @Override
    public void onPause() {
        super.onPause();
        LOG.v("onPause()");
        mPause = true;
        saveState();
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.v("onResume()");

        if (mPause) {
            mPause = false;
            restoreState();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LOG.v("onAttach()");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        LOG.v("onDetach()");

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOG.v("onViewCreated()");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LOG.v("onDestroyView()");
    }

}
