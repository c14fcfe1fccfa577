/*
 * Shows an about screen with a version line and four buttons that share one click listener, which
 * branches on the view id. The buttons open the homepage URL, compose a service email, open a
 * share chooser or start DesignRemindingActivity. sendMail builds a plain-text ACTION_SEND intent.
 * When hasMatchedEmailIntents finds a Gmail compose activity, sendMail aims the intent at that
 * activity.
 */
package tw.com.fenrelio.zheno.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ShareCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tw.com.fenrelio.zheno.DesignRemindingActivity;
import tw.com.fenrelio.zheno.R;

public class AboutFragment extends BaseFragment {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.button_homepage).setOnClickListener(mListener);

        view.findViewById(R.id.button_design).setOnClickListener(mListener);
        view.findViewById(R.id.button_mail).setOnClickListener(mListener);

        view.findViewById(R.id.button_share).setOnClickListener(mListener);
        updateVersion(view);


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns true when queryIntentActivities, limited to default-category matches, reports at
     * least one activity for an ACTION_SEND intent aimed at the given package and class.
     */
    public static boolean hasMatchedEmailIntents(Context context, String pkg, String cls) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName(pkg, cls);
        return context.getPackageManager()
                .queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY).size() > 0;

    }
    public static void sendMail(final Context ctx, String recipient, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String gmailPackage = "com.google.android.gm";
        String []composeClasses = {
                "com.google.android.gm.ComposeActivityGmail",
                "com.android.mail.compose.ComposeActivityGmail",
        };

        intent.setType("text/plain");
        // EXTRA_EMAIL takes an array, so the single recipient is wrapped in a one-element array.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {recipient});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        // Prefer the Gmail compose screen when it is installed
        for (String composeClass : composeClasses) {
            // Both class names are checked with no break, so if both match, the later one wins. If
            // neither matches, the intent keeps no component and the system picks any app that
            // handles text/plain.
            if (hasMatchedEmailIntents(ctx, gmailPackage, composeClass)) {
                intent.setClassName(gmailPackage, composeClass);
            }
        }
        ctx.startActivity(intent);
    }



    /**
     * The listener is created with the fragment, but getString and getActivity run only at click
     * time, so each click assumes the fragment is still attached.
     */
    View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_homepage: {
                    Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                    urlIntent.setData(Uri.parse(getString(R.string.OFFICIAL_URL)));
                    getActivity().startActivity(urlIntent);
                }
                break;
                case R.id.button_mail: {
                    // The body is left empty; only the recipient and the subject come from string
                    // resources.
                    sendMail(
                            getActivity(),
                            getString(R.string.service_mail),
                            getString(R.string.service_mail_title),
                            ""
                    );
                }
                break;
                case R.id.button_share: {
                    // createChooserIntent wraps the share intent, so the user picks from a chooser
                    // titled with the share string rather than a remembered default app.
                    Intent shareIntent = (ShareCompat.IntentBuilder.from(getActivity()))
                            .setChooserTitle(getString(R.string.share))
                            .setSubject(getString(R.string.share_title))
                            .setText(getString(R.string.SHARE_URL))
                            .setType("text/plain")
                            .createChooserIntent();
                    getActivity().startActivity(shareIntent);
                }
                break;
                case R.id.button_design: {
                    Intent designIntent = new Intent(getActivity(), DesignRemindingActivity.class);
                    getActivity().startActivity(designIntent);
                }
                break;
            }
        }
    };

    void updateVersion(View view) {
        String version = "1.0";
        String versionText = String.format(getString(R.string.version), version);

        ((TextView)view.findViewById(R.id.textView_version)).setText(versionText + "\n" + getString(R.string.copyright));
    }
}
