/*
 * Collects a star score and comment and submits them. The ChatRatingSubmitModel arrives as the
 * serializable "rating" extra. Tapping one of the five star images sets currentProgress and
 * repaints the stars. The title-bar button copies the score and trimmed comment into the model,
 * turns it into JSON with Gson, Base64-encodes it and posts it as the comment field of a
 * ChatRatingRequestBean. A successful response for that URL shows a toast, posts FinishEvent and
 * closes the screen.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.eventbus.FinishEvent;
import com.rennevan.visit.http.requestBean.ChatRatingRequestBean;
import com.rennevan.visit.http.requestBean.ChatRatingSubmitModel;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

public class ChatRatingActivity extends BaseActivity {
	RatingBar mRatingBar;
	/**
	 * The model taken from the intent; submit writes score and comment straight into it, so every
	 * other field is sent unchanged.
	 */
	ChatRatingSubmitModel crs;
	EditText mEditText;

	ImageView star1, star2, star3, star4, star5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chat_rating, "评价");
		crs = (ChatRatingSubmitModel) getIntent().getSerializableExtra("rating");
		mEditText = (EditText) findViewById(R.id.comment_et);
		mRatingBar = (RatingBar) findViewById(R.id.ratingbar);

		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("发表");
		title_right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// currentProgress keeps its default of 0 when no star was tapped, so the
				// submission then carries a score of 0.
				crs.score = currentProgress;
				crs.comment = mEditText.getText().toString().trim();
				Gson gson = new Gson();
				String jsonStr = gson.toJson(crs);
				// The JSON bytes use the platform default charset. Base64.DEFAULT inserts line
				// breaks in long output and ends with a newline, and that encoded text is sent
				// as-is.
				jsonStr = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
				ChatRatingRequestBean request = new ChatRatingRequestBean();
				request.comment = jsonStr;
				mHttpExecutor.executePostRequest(APIProtocol.EVALUATION_ADD_URL, request, NewBaseResponseBean.class,
						ChatRatingActivity.this, null);
			}
		});

		star1 = (ImageView) findViewById(R.id.star_1);
		star2 = (ImageView) findViewById(R.id.star_2);
		star3 = (ImageView) findViewById(R.id.star_3);
		star4 = (ImageView) findViewById(R.id.star_4);
		star5 = (ImageView) findViewById(R.id.star_5);

		// Each star sets the score to its position and fills every star up to and including
		// itself. For example, tapping star_3 gives 3, fills stars 1 to 3 and clears stars 4 and
		// 5, so an earlier higher choice is always overwritten.
		star1.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				currentProgress = 1;
				star1.setImageResource(R.drawable.star_selected);
				star2.setImageResource(R.drawable.star_normal);
				star3.setImageResource(R.drawable.star_normal);
				star4.setImageResource(R.drawable.star_normal);
				star5.setImageResource(R.drawable.star_normal);
			}
		});

		star2.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				currentProgress = 2;
				star1.setImageResource(R.drawable.star_selected);
				star2.setImageResource(R.drawable.star_selected);
				star3.setImageResource(R.drawable.star_normal);
				star4.setImageResource(R.drawable.star_normal);
				star5.setImageResource(R.drawable.star_normal);
			}
		});

		star3.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				currentProgress = 3;
				star1.setImageResource(R.drawable.star_selected);
				star2.setImageResource(R.drawable.star_selected);
				star3.setImageResource(R.drawable.star_selected);
				star4.setImageResource(R.drawable.star_normal);
				star5.setImageResource(R.drawable.star_normal);
			}
		});

		star4.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				currentProgress = 4;
				star1.setImageResource(R.drawable.star_selected);
				star2.setImageResource(R.drawable.star_selected);
				star3.setImageResource(R.drawable.star_selected);
				star4.setImageResource(R.drawable.star_selected);
				star5.setImageResource(R.drawable.star_normal);
			}
		});

		star5.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				currentProgress = 5;
				star1.setImageResource(R.drawable.star_selected);
				star2.setImageResource(R.drawable.star_selected);
				star3.setImageResource(R.drawable.star_selected);
				star4.setImageResource(R.drawable.star_selected);
				star5.setImageResource(R.drawable.star_selected);
			}
		});
	}

	/**
	 * Current star count, set only by the star listeners; it is 0 until a star is tapped.
	 */
	private int currentProgress;

	/**
	 * Responses from other screens or with a nonzero status are ignored, so a failed submit leaves
	 * this screen open with its inputs intact.
	 */
	public void onEventMainThread(NewBaseResponseBean event) {
		if (event == null || event.requestParams.posterClass != getClass() || event.status != 0) {
			return;
		}

		if (APIProtocol.EVALUATION_ADD_URL.equals(event.requestParams.url)) {
			ToastFactory.showToast(getApplicationContext(), "评价成功");
			// FinishEvent goes to any subscribers before this screen closes itself.
			EventBus.getDefault().post(new FinishEvent());
			finish();
		}

	}

}
