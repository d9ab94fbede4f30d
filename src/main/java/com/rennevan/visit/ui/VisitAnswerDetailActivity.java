/*
 * Shows the answers of one completed questionnaire, identified by the "fmid" extra. onCreate
 * requests the answer list, and the response handler appends one inflated card per question to
 * ll_que4. The card's layout and content depend on qustype: text for types 0, 1, 3, 4 and 5, and
 * an image grid for type 2; other types are skipped. Grid images are loaded by URL, and tapping
 * one opens an image viewer.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.QusBean;
import com.rennevan.visit.http.responseBean.VisitDetailResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DateUtil;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.widget.gridlayout.GridLayout;

/**
 * 答卷明细
 */
public class VisitAnswerDetailActivity extends BaseActivity {
	private LinearLayout ll_que4;
	/**
	 * Defaults to 0 when the extra is missing and is sent in the query unchanged.
	 */
	private int fmid;
	private final static int GRID_SPACE_DIP = 20; //每个图片之间的间隔
	private final static int GRID_PADDING_DIP = 5; //内部padding
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_visit_answer, "完成明细");
		fmid = getIntent().getIntExtra("fmid", 0);
		initView();
		doGetQusList();
	}

	private void doGetQusList() {
		mHttpExecutor.executeGetRequest(APIProtocol.FLLOW_ME_DETAIL_URL
				+ "?fmid=" + fmid, VisitDetailResponseBean.class, this, null);
	}

	private void initView() {
		ll_que4 = (LinearLayout) findViewById(R.id.ll_que4);
	}

	public void onEventMainThread(VisitDetailResponseBean event) {
		// Only replies to requests posted by this activity class are handled, since the event bus
		// delivers each response to all subscribers of its type.
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0
					&& event.data != null && !event.data.isEmpty()) {

				final int data_size = event.data.size();
				for (int i = 0; i < data_size; i++) {
					final QusBean q = event.data.get(i);
					// Cards are added in response order, so the screen follows the order of
					// event.data.
					switch (q.qustype) {
					case 0:
					case 1:
					case 3:
					case 4:
					case 5:
					{
						View view = LayoutInflater.from(this).inflate(
								R.layout.layout_item_ques, null);
						TextView title = (TextView) view
								.findViewById(R.id.tv_title_ques4);
						TextView content = (TextView) view
								.findViewById(R.id.tv_content_ques4);

						title.setText(q.dquscont);
						StringBuilder sb = new StringBuilder();
						// Type 3 shows one date, type 4 shows "start 至 end", type 5 shows the
						// fill-in text tk, and types 0 and 1 list every option with selected == 1,
						// one per line.
						if (q.qustype == 3) {
							sb.append(DateUtil.getDateYMD(q.stime));
						} else if (q.qustype == 4) {
							sb.append(DateUtil.getDateYMD(q.mstime))
									.append(" 至 ")
									.append(DateUtil.getDateYMD(q.metime));
						} else if (q.qustype == 5) {
							sb.append(q.tk);
						}else {
							for (QusBean.Options options : q.options) {
								if (options.selected == 1) {
									sb.append(options.content).append("\n");
								}
							}
						}
						// trim drops the newline after the last selected option and any
						// empty-answer whitespace.
						content.setText(sb.toString().trim());
						ll_que4.addView(view);
						break;
					}
					case 2:
					{
						View view2 = LayoutInflater.from(this).inflate(
								R.layout.layout_item_ques_pic, null);
						TextView title2 = (TextView) view2
								.findViewById(R.id.tv_title_ques4);

						title2.setText(q.dquscont);
						// With a 1080px screen, a grid of 3 columns, and dip2px giving 60px for
						// space and 15px for padding, width = (1080 - 4 * 60) / 3 = 280 and height
						// = 280 - 2 * 15 = 250.
						int mWidth = getResources().getDisplayMetrics().widthPixels;
						LinearLayout mCardContainer = (LinearLayout) view2.findViewById(R.id.cardContainer);
						GridLayout mGridLayout = (GridLayout) view2.findViewById(R.id.grid_layout);
						int space  = DensityUtil.dip2px(this, GRID_SPACE_DIP);
						int padding  = DensityUtil.dip2px(this, GRID_PADDING_DIP);
						// columns + 1 gaps are subtracted: one between each pair of columns plus
						// the container padding on both sides.
						int width = mWidth  - (mGridLayout.getColumnCount() + 1) * space;
						width = width / mGridLayout.getColumnCount();

			             GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			             params.width = width;
			             params.height = width - 2 * padding;
			             // Clears the grid before filling it, so only this question's images
			             // appear.
			             mGridLayout.removeAllViews();
			             mCardContainer.setPadding(space , space, space, space);
			             mGridLayout.setDefaultGap(space);
			            for (final String item : q.imgs) {
			            	ImageView image = new ImageView(this);
			                image.setScaleType(ImageView.ScaleType.FIT_XY);
			                image.setPadding(padding, 0, padding, 0);
			                // Each image gets its own LayoutParams instance, because a view keeps
			                // the object it is given.
			                GridLayout.LayoutParams params1 = new GridLayout.LayoutParams();
			                params1.width = width;
			                params1.height = width - 2 * padding;
			                image.setLayoutParams(params1);
			                image.setTag(item);
			                StringBuilder sb1 = new StringBuilder();
			                // Requests the image by its id at 200 by 200, independent of the
			                // computed cell size.
			                sb1.append(APIProtocol.MAP_URL).append("?id=").append(item).append("&s=0&w=").append(200)
							.append("&h=").append(200);
			                VisitApp.getInstance().getFinalBitmap().display(image,  sb1.toString());
			   			 	image.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(mContext, ImageViewGestureUI.class);
									// The viewer receives the raw image id, not the built URL.
									intent.putExtra("picUrl", item);
									intent.putExtra("needdelete", false);
									mContext.startActivity(intent);
								}
							});
			                mGridLayout.addView(image);
			            }
						
						ll_que4.addView(view2);
						break;
					}default:
						break;
				}
				}
			} else {
				// On an error status or an empty list the screen stays blank.
				return;
			}
		}
	}
}
