/*
 * Shows the main layout and, on creation, starts ten threads that each ask the shared service
 * client to uninstall a package whose name ends in that thread's index, 0 through 9.
 */
package com.demo.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.demo.client.ServiceClient;
import com.istv.installclient.R;

public class MainActivity2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		this.startWorkers();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void startWorkers() {
		for (int i = 0; i < 10; i++) {
			WorkerThread worker = new WorkerThread(i);
			worker.start();
		}
	}
	
	class WorkerThread extends Thread {
		private int index = 0;
		public WorkerThread(int index) {
			this.index = index;
		}
		public void run() {
			// Runs once with no retry, so a call made before the bind completes returns false and
			// that package stays installed.
			ServiceClient.getInstance(MainActivity2.this).uninstallApk("com.example.exampleapp"+index);
		}
	}
}
