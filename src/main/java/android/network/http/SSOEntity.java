/*
 * Holds the st, tgt and sso_id strings marked with FindJNode; executeHttpClient sends st as the
 * ticket query parameter.
 */
package android.network.http;

import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;

/**
 * SSO信息实体，sso_id，tgt，st
 * 
 */
public class SSOEntity extends PullEntity {

	@FindJNode
	public String st;

	@FindJNode
	public String tgt;

	@FindJNode
	public String sso_id;
	
	@Override
	public boolean check() {
		return super.check();
	}
	
}
