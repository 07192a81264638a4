/*
 * Copies every item from index 2 onward into the static swimBuffer, replacing its old contents,
 * but only when more than two items arrive; shorter arrays leave the previous contents in place,
 * and each step is logged.
 */
package com.dorlebex.hitfitpro.bluetooth;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SwimDataBuffer {
	
	public SwimDataBuffer(String[] items) {
		
		for (int i = 0; i < items.length; i++) {
			Log.d("yht_bt_swim_", items[i]);
		}
		
		if (items.length > 2) {
			
			Log.d("yht_bt_swim_",">2");
			
			swimBuffer.clear();
			
			for(int i = 2; i < items.length; i++) {
				swimBuffer.add(items[i]);
			}
		}
		
		for(int i = 0; i < swimBuffer.size(); i++) {
			Log.d("yht_bt_swim_", swimBuffer.size() + "\t" + swimBuffer.get(i));
		}
	}
	
	public static List<String> swimBuffer = new ArrayList<String>();	
}
