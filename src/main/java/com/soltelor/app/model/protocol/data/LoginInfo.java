/*
 * Serializable holder for a login result: action code, user id (-1 until set), bound third-party
 * accounts and token.
 */
package com.soltelor.app.model.protocol.data;

import com.soltelor.app.model.cfg.ConfigSolteLorSystem;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginInfo implements Serializable {

	private static final long serialVersionUID = 2L;

	public int mAction;
	
	public int mUid = -1;
	
	public ArrayList<ConfigSolteLorSystem.ThirdPartInfo> binds = new ArrayList<ConfigSolteLorSystem.ThirdPartInfo>();

	public String mToken;
	
}
