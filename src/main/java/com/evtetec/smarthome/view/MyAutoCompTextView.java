/*
 * An EditText with its own ListPopupWindow drop-down anchored under it, at full width and content
 * height. The popup is only shown when showPopUp or notifyAdapterDataUpdate is called, never by
 * typing alone. A separate flag records whether an item click is in progress; callers set, clear
 * and read it.
 */
package com.evtetec.smarthome.view;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;

public class MyAutoCompTextView extends EditText  
{
    private ListPopupWindow mPopup;
    private BaseAdapter adapter;
    boolean isItemClickState= false;
    public MyAutoCompTextView( Context context, AttributeSet attrs )
    {
        super( context, attrs );

        // Passing attrs lets the popup take attributes from the same XML as the field.
        mPopup = new ListPopupWindow( context, attrs );
        mPopup.setAnchorView( this );
        mPopup.setPromptPosition( ListPopupWindow.POSITION_PROMPT_BELOW );
        mPopup.setVerticalOffset( 0 );
        mPopup.setHorizontalOffset( 0 );
        mPopup.setWidth(ListPopupWindow.MATCH_PARENT);
        mPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
    }


    public void setDropDownItemClickListener( AdapterView.OnItemClickListener listener )
    {
        mPopup.setOnItemClickListener( listener );
    }
    
    public void setDropDownAdapter(BaseAdapter adapter){
    	// The adapter is kept so notifyAdapterDataUpdate can signal changes. That method fails if
    	// this one has not been called first.
    	this.adapter=adapter;
    	mPopup.setAdapter( adapter );
    }
    
    public void dismissPopUp(){
    	if(mPopup.isShowing()){
			mPopup.dismiss();
		}
    }
    
    public void showPopUp(){
    	// The field is made focusable before the popup opens. A popup that is already open is left
    	// as it is.
    	setFocusable( true );
    	if(!mPopup.isShowing()){
			mPopup.show();
		}
    }
    
    public boolean isPopUpShow(){
    	return mPopup.isShowing();
    }
    
    public void validItemClickState(){
    	// Only isItemClick reads this flag, so it remains set until invalidItemClickState is
    	// called.
    	isItemClickState= true;
    }
    
    public void invalidItemClickState(){
    	isItemClickState= false;
    }
    
    public boolean isItemClick(){
    	return isItemClickState;
    }
    
    public void notifyAdapterDataUpdate(){
    	adapter.notifyDataSetChanged();
    	// Every data update also opens the popup if it is closed.
    	showPopUp();
    }
    
}
