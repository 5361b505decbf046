/*
 * Shows a web page in a ProgressWebView and keeps track of which address it shows. The address
 * comes from the one-argument constructor, from the saved instance state restored in onCreate, or
 * from refreshWsqUrl. onPrepareView then loads it, or loads a fixed default when it is null or
 * empty. onSaveInstanceState writes the address back under "wsqUrl", and onKeyUp turns the back
 * key into web history navigation while there is history.
 */
package com.evtetec.smarthome.wsq;

import android.annotation.inject.FindView;
import android.content.Context;
import android.framework.fragment.AttachFragment;
import android.framework.pullover.DataPullover;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.context.App;
import com.evtetec.smarthome.view.ProgressWebView;

public class WsqFragment extends AttachFragment {
    @FindView(R.id.web_wsq)
    private ProgressWebView webView;
    @FindView(R.id.ly_wsq)
    private LinearLayout lyWsq;
    private View view;
    private DataPullover dataPullover;
    private App selfApp;
    private Context ctx;
    private String wsqUrl;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // a fragment the system recreates gets back the url it showed
            this.wsqUrl = savedInstanceState.getString("wsqUrl");
        }
        this.dataPullover = new DataPullover(this.getActivity());
        this.selfApp = (App) this.getActivity().getApplication();
        this.ctx = this.getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.view = inflater.inflate(R.layout.fragment_wsq, container, false);
        return this.view;
    }

    /**
     * For the system, which recreates the fragment with no arguments.
     */
    public WsqFragment() {
    }

    /**
     * The url is only kept here and is loaded later by onPrepareView; after the system recreates
     * the fragment it comes back through the bundle instead.
     */
    public WsqFragment(String url){
        this.wsqUrl = url;
    }


    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        // A null or empty address falls back to the fixed default page.
        if (wsqUrl == null || "".equals(wsqUrl)){
            webView.loadUrl("http://wsq.qq.com/reflow/263813969");
        }else {
            webView.loadUrl(wsqUrl);
        }

    }

    /**
     * Clears the cache, loads the new address, then clears the history so the back key in onKeyUp
     * has no earlier pages to return to; wsqUrl is updated so the new address is also the one
     * saved.
     */
    public void refreshWsqUrl(String url){
        this.wsqUrl = url;
        webView.clearCache(true);
        webView.loadUrl(wsqUrl);
        webView.clearHistory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putString("wsqUrl", wsqUrl);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns true only when the web view consumed the back key by going back; false leaves
        // the key to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

}
