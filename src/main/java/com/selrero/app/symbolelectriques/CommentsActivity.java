/*
 * Shows the comments passed as a JSON array string in the COMMENTS extra as a two-line list, with
 * each comment's name above its content. Parsing stops at the first malformed entry or missing
 * field. Rows read before that point still show, and an unparseable extra gives an empty list.
 */
package com.selrero.app.symbolelectriques;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends MasterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);
		setUpActivity();

		// name and content of each comment of the post
		ArrayList<Map<String, String>> rows = new ArrayList<>();
		try {
			JSONArray comments = new JSONArray(getIntent().getStringExtra("COMMENTS"));
			for (int i = 0; i < comments.length(); i++) {
				JSONObject comment = comments.getJSONObject(i);
				Map<String, String> row = new HashMap<>();
				row.put("name", comment.getString("name"));
				row.put("content", comment.getString("content"));
				rows.add(row);
			}
		} catch (JSONException e) {
			Log.e("ERROR", e.getMessage(), e);
		}

		ListView listView = findViewById(R.id.commentsList);
		// The keys array maps in order onto text1 and text2, so "name" fills the first line and
		// "content" the second.
		listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[]{"name", "content"}, new int[]{android.R.id.text1, android.R.id.text2}));
	}
}
