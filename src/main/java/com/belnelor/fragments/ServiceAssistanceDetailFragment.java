/*
 * Shows the detail of one service-assistance entry. newInstance stores a name, an id and a page
 * title in the argument bundle, onCreate reads them back, and initViews fills the title bar and
 * the name label before starting a background HTTPS request for that id. The response is parsed
 * into a ServiceAssistanceDetail and handed to mListenerFromWeb. That listener closes the progress
 * dialog, renders the returned HTML in the WebView, loads a video thumbnail and wires the YouTube
 * button to open YouTubeVideoPlayerActivity. The dialog field is set when the request starts and
 * read in the listener, so the request must always start before the callback can run.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelor.bo.ServiceAssistanceDetail;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.ServiceAssistanceDetailParser;
import com.belnelor.napa.R;
import com.belnelor.napa.YouTubeVideoPlayerActivity;
import com.squareup.picasso.Picasso;

/**
 * Service Assistance fragment
 */
public class ServiceAssistanceDetailFragment extends NapaBaseFragment {
    /**
     * Bundle keys shared by newInstance and onCreate: the first holds the displayed name, the
     * second the id placed in the request URL, and the third the title-bar text.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private String title;
    private String id;

    private TextView content;

    /**
     * Created in loadAssistanceList and closed first thing in the listener.
     */
    private ProgressDialog dialog;
    private String pageTitle;
    private TextView tv_title;

    /**
     * parent is kept so the listener can find the YouTube button once the response arrives.
     */
    ImageView iv_video;
    View parent;
    WebView webView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ServiceAssistanceDetailFragment.
     */
    public static ServiceAssistanceDetailFragment newInstance(String param1, String param2, String pageTitle) {
        // Values travel in the argument Bundle so that, when the system recreates the fragment
        // through the empty constructor, onCreate can read them again.
        ServiceAssistanceDetailFragment fragment = new ServiceAssistanceDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, pageTitle);
        fragment.setArguments(args);
        return fragment;
    }

    public ServiceAssistanceDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_service_assitance_detail_fragment;
    }

    @Override
    public String getFragmentTag() {
        return "service-assistance-detail";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, title, id and pageTitle all stay null.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
            id = getArguments().getString(ARG_PARAM2);
            pageTitle = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        parent = view;
        webView = (WebView) view.findViewById(R.id.webView);

        tv_title = (TextView) view.findViewById(R.id.title_bar);
        // Requires pageTitle to be set from the arguments before views are built, because
        // toUpperCase is called on it.
        tv_title.setText(pageTitle.toUpperCase());
        iv_video = (ImageView) view.findViewById(R.id.iv_video);

        TextView tv = (TextView) view.findViewById(R.id.name);
        tv.setText(title);

        // Puts the icon at the start of the title bar at its intrinsic size; the zeros mean no
        // drawable on the other three sides.
        tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_serviceassistant, 0, 0, 0);
        // The request starts only after the views are bound, because the listener writes into
        // webView, iv_video and parent.
        loadAssistanceList(id);
    }

    private void loadAssistanceList(String assistantId) {

        dialog = ProgressDialog.show(getActivity(), null, "Loading...");
        String url = "https://www.assistant-app.example//webservice/service_assistant/details/%s/";
        // For example, an id of "42" fills the %s placeholder, so the address ends in details/42/.
        url = String.format(url, assistantId);
        HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
                url,
                HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH,
                new ServiceAssistanceDetailParser(),
                mListenerFromWeb);
        task.execute();
    }

    AsyncTaskListener mListenerFromWeb = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {
            // The dialog is dismissed before the isAdded check, so it closes even when the
            // fragment has already left its activity.
            dialog.dismiss();
            // The code below uses getActivity and the fragment's views, so it stops here when the
            // fragment is detached.
            if (!isAdded())
                return;

            if (result.isSuccess()) {
                // The cast must match what ServiceAssistanceDetailParser returns; if the data is
                // null, the page stays blank.
                final ServiceAssistanceDetail requests = (ServiceAssistanceDetail) result.getData();
                if (requests != null) {
                    String content = requests.getContent();
                    // JavaScript is enabled so that the javascript: URL run in onPageFinished can
                    // execute.
                    webView.getSettings().setJavaScriptEnabled(true);
                    // Renders the HTML string from the response directly, with no base URL and no
                    // history URL.
                    webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Leave room at the bottom of the page content
                            view.loadUrl("javascript:(function(){ document.body.style.paddingBottom = '50px'})();");
                        }
                    });

                    String videoId = requests.getYoutube_video_id();
                    // The video id fills the %s path segment of the thumbnail address, and Picasso
                    // loads that image into iv_video.
                    Picasso.with(getActivity()).load(String.format("https://img.youtube.com/vi/%s/0.jpg", videoId)).into(iv_video);

                    // The click handler is set only after a successful, non-null response, so the
                    // button gets no handler here until then.
                    parent.findViewById(R.id.btnYouTube).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), YouTubeVideoPlayerActivity.class);
                            // The player activity receives the id under "youtube_video_id",
                            // together with the flag "is_youtube".
                            intent.putExtra("youtube_video_id", requests.getYoutube_video_id());
                            intent.putExtra("is_youtube", true);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    };
}
