/*
 * Bare activity that the tests bring to the front for the rates line.
 */
package com.dorvara.mft.decoder.ui.enginelist;

import android.app.Activity;

public class EngineListActivity extends Activity {
}
