/*
 * Lists the activities named in the activity_000_classes string array, each titled by its manifest
 * label, and starts the one tapped by class name. onCreate fills classNames and the adapter in the
 * same order, so onItemClick can turn a row position straight into an index into that array.
 */
package com.mivorio.dev724619.app833493;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The first screen, activity 000: lists the screens named in R.array.activity_000_classes by
 * their titles and opens the chosen one.
 */
public class Activity000 extends AppCompatActivity implements AdapterView.OnItemClickListener {

	private String[] classNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		classNames = getResources().getStringArray(R.array.activity_000_classes);
		CharSequence[] titles = new CharSequence[classNames.length];
		PackageManager packageManager = getPackageManager();
		for (int i = 0; i < classNames.length; i++) {
			try {
				titles[i] = packageManager.getActivityInfo(new ComponentName(this, classNames[i]), 0)
						.loadLabel(packageManager);
			} catch (PackageManager.NameNotFoundException e) {
				// A class that the manifest lacks stops onCreate here, rather than leaving a row
				// that could not be started.
				throw new IllegalStateException("Not in the manifest: " + classNames[i], e);
			}
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row i starts classNames[i] as an explicit intent in this app's own package.
		startActivity(new Intent().setClassName(this, classNames[position]));
	}
}
