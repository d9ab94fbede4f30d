/*
 * Shows a menu screen for one patient: it hides the top bar and wires three tap targets, each of
 * which opens a detail activity with the patient's uid and bdocuid. Both ids are read from the
 * host activity in onCreate, after the layout is set and before initView installs the click
 * handlers that use them.
 */
package com.rennevan.visit.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lannevo.tt.R;
import com.rennevan.visit.ui.PatientDetailMainActivity;
import com.rennevan.visit.ui.PatientInfoDetailActivity;
import com.rennevan.visit.ui.TzbhDetailAcitivty;
import com.rennevan.visit.ui.TzbxDetailAcitivty;

import de.greenrobot.event.EventBus;

@SuppressLint("CutPasteId")
public class TzglFragment extends NewBaseFragment implements View.OnClickListener
{

	private String uid, bdocuid;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tzgl);
		// The host must be a PatientDetailMainActivity, or this cast throws.
		uid = ((PatientDetailMainActivity) getActivity()).getUid();
		bdocuid= ((PatientDetailMainActivity) getActivity()).getBdocuid();
		EventBus.getDefault().register(this);
		initView();
	}

	private void initView()
	{
		findViewById(R.id.topLayout).setVisibility(View.GONE);
		findViewById(R.id.person_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),PatientInfoDetailActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("bdocuid", bdocuid);
				startActivity(intent);	
			}
		});
		// The tzbx and tzbh entries differ only in the activity they start.
		findViewById(R.id.tzbx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), TzbxDetailAcitivty.class);
				intent.putExtra("uid", uid);
				intent.putExtra("bdocuid",bdocuid);
				startActivity(intent);

			}
		});
		
		findViewById(R.id.tzbh).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			Intent intent = new Intent(getActivity(), TzbhDetailAcitivty.class);
			intent.putExtra("uid",uid);
			intent.putExtra("bdocuid", bdocuid);
			startActivity(intent);	
			}
		});

	}

	@Override
	public void onClick(View v)
	{
	}

	@Override
	public void onDestroy()
	{
		// Matches the register in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
