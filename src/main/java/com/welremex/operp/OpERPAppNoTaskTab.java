/*
 * Application subclass with only three empty package-visible lists and no methods using them.
 */
package com.welremex.operp;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class OpERPAppNoTaskTab extends Application {
	
	List tabs = new ArrayList();
	List items = new ArrayList();
	List listeners = new ArrayList();

}
