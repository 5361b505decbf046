/*
 * Shows one picture chosen by the intent extras and closes when the image is tapped. With fileType
 * 0, which is the default when the extra is absent, filePath is read as a local file and decoded
 * through PicViewUtils. Any other value turns filePath into a URL through IMProxy and loads it
 * with a DrawablePullover, with ic_head as the placeholder. Only the locally decoded bitmap is
 * kept in a field, and it is recycled in onDestroy.
 */
package com.evtetec.smarthome.im;

import android.framework.pullover.DrawablePullover;
import android.framework.pullover.Pullover;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.shell.SuperIMForegroundActivity;
import com.evtetec.smarthome.util.PicViewUtils;

public class DisplayOrgPicActivity extends SuperIMForegroundActivity {
    private static final String TAG = DisplayOrgPicActivity.class.getSimpleName();
    private ImageView mIVOrgPic;
    /**
     * Holds only the bitmap decoded from a local file. Images loaded over the network are not
     * stored here, so onDestroy does not recycle them.
     */
    private Bitmap bitmap;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_im_display_org_pic);
        mIVOrgPic = (ImageView) findViewById(R.id.iv_org_pic);
        mIVOrgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initView uses mIVOrgPic, so it must run after findViewById.
        initView();
    }

    public void initView() {
        int fileType = getIntent().getIntExtra("fileType",0);
        String filePath = getIntent().getStringExtra("filePath");
        Log.d(TAG , "init ivew:" + filePath);
        if ( fileType ==0){
            bitmap = PicViewUtils.decodeFitBitmap(filePath);
            show(bitmap);
        } else {
            DrawablePullover pullover = new DrawablePullover();
            pullover.pullDrawable(null, IMProxy.getInstance().decodeFaceUrl(filePath), R.drawable.ic_head, new Pullover.OnPullListener<Drawable>() {
                @Override
                public void onPulled(int id, Drawable data, String from) {
                    if (data != null) {
                        // Requires the pulled drawable to be a BitmapDrawable so its bitmap can be
                        // passed to show.
                        BitmapDrawable bd = (BitmapDrawable)data;
                         show(bd.getBitmap());
                    }
                }

                @Override
                public void onError(int id, String error) {
                    // A load failure is only logged, and the view keeps whatever it showed before.
                    Log.d(TAG, "cuowu" );
                }
            });
        }
    }

    private void show( Bitmap bitmap){
        Log.d(TAG, "bitmap");
        mIVOrgPic.setImageBitmap(bitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field stays null when the network path was taken, so nothing is recycled in that
        // case.
        if ( bitmap != null){
            bitmap.recycle();
        }
    }
}
