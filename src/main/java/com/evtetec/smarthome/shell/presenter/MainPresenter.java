/*
 * Abstract presenter that stores the MainView it is given. Impl.create returns an anonymous
 * subclass that adds nothing, which works because the class declares no abstract methods.
 */
package com.evtetec.smarthome.shell.presenter;

import com.evtetec.smarthome.shell.view.MainView;

public abstract class MainPresenter {

	private MainView mMainView;
	
	public MainPresenter(MainView mMainView) {
		super();
		this.mMainView = mMainView;
	}

	public static class Impl {
		public static MainPresenter create(MainView mView){
			return new MainPresenter(mView){
				
			};
		}
	}
	
}
