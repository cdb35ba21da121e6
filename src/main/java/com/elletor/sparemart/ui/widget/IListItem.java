/*
 * Lets a list item report and change whether it responds to clicks.
 */
package com.elletor.sparemart.ui.widget;

public interface IListItem {

	public boolean isClickable();
	
	public void setClickable(boolean clickable);

	
}
