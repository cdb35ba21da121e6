/*
 * Stand-in for GreenDroid's NormalActionBarItem (see ActionBar): an item showing its drawable.
 */
package greendroid.widget;

public class NormalActionBarItem extends ActionBarItem {
}
