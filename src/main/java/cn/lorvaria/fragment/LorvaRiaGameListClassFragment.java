/*
 * Shows a fixed category menu of 21 TextViews: 15 under the single-player group and 6 under the
 * online group. A tap starts a list activity with the category's index. Single-player taps open
 * LorvaRiaGameSingleClassActivity with extra "singletype" from 0 to 14. Online taps open
 * LorvaRiaGameOnlineClassActivity with extra "onlinetype" from 0 to 5. The inflated menu is kept
 * in a field and reused on later onCreateView calls, so the lookups and listener registration run
 * only once.
 */
package cn.lorvaria.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorvaria.activity.LorvaRiaGameOnlineClassActivity;
import cn.lorvaria.activity.LorvaRiaGameSingleClassActivity;
import cn.lorvaria.market.R;

import com.ruiyi.lib.hfb.umeng.UmengEvents;

public class LorvaRiaGameListClassFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Root view inflated once and reused, which also keeps the listeners set on its children.
	 */
	private View gameClass;
	/**
	 * Single-player category entries; the onClick switch maps them in this order to indices 0 to
	 * 14.
	 */
	private TextView mGameclass_single_leisure;
	private TextView mGameclass_single_role;
	private TextView mGameclass_single_action;
	private TextView mGameclass_single_adventure;
	private TextView mGameclass_single_strategy;
	private TextView mGameclass_single_car;
	private TextView mGameclass_single_management;
	private TextView mGameclass_single_develop;
	private TextView mGameclass_single_shoot;
	private TextView mGameclass_single_fly;
	private TextView mGameclass_single_sports;
	private TextView mGameclass_single_cards;
	private TextView mGameclass_single_music;
	private TextView mGameclass_single_fighting;
	private TextView mGameclass_single_others;

	/**
	 * Online category entries, mapped by onClick to indices 0 to 5 in this order.
	 */
	private TextView mGameclass_online_strategy;
	private TextView mGameclass_online_leisure;
	private TextView mGameclass_online_role;
	private TextView mGameclass_online_simulation;
	private TextView mGameclass_online_develop;
	private TextView mGameclass_online_instant;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// Only the first call inflates and binds; a later call returns the same tree, so listeners
		// are never registered twice.
		if (gameClass == null)
		{
			// Inflating with a null root means the layout's own root layout parameters are not
			// applied until the caller attaches it.
			gameClass = inflater.inflate(R.layout.lorvaria_fragment_game_class, null);
			loadview();
		}

		// The cached view may still be attached to a previous container, and a view with a parent
		// cannot be added again.
		ViewGroup parent = (ViewGroup) gameClass.getParent();
		if (parent != null)
		{
			parent.removeView(gameClass);
		}
		return gameClass;
	}

	/**
	 * Every id looked up here must exist in lorvaria_fragment_game_class. A missing one returns
	 * null and the setOnClickListener call below it throws.
	 */
	private void loadview()
	{
		mGameclass_single_leisure = (TextView) gameClass.findViewById(R.id.gameclass_single_leisure);
		mGameclass_single_role = (TextView) gameClass.findViewById(R.id.gameclass_single_role);
		mGameclass_single_action = (TextView) gameClass.findViewById(R.id.gameclass_single_action);
		mGameclass_single_adventure = (TextView) gameClass.findViewById(R.id.gameclass_single_adventure);
		mGameclass_single_strategy = (TextView) gameClass.findViewById(R.id.gameclass_single_strategy);
		mGameclass_single_car = (TextView) gameClass.findViewById(R.id.gameclass_single_car);
		mGameclass_single_management = (TextView) gameClass.findViewById(R.id.gameclass_single_management);
		mGameclass_single_develop = (TextView) gameClass.findViewById(R.id.gameclass_single_develop);
		mGameclass_single_shoot = (TextView) gameClass.findViewById(R.id.gameclass_single_shoot);
		mGameclass_single_fly = (TextView) gameClass.findViewById(R.id.gameclass_single_fly);
		mGameclass_single_sports = (TextView) gameClass.findViewById(R.id.gameclass_single_sports);
		mGameclass_single_cards = (TextView) gameClass.findViewById(R.id.gameclass_single_cards);
		mGameclass_single_music = (TextView) gameClass.findViewById(R.id.gameclass_single_music);
		mGameclass_single_fighting = (TextView) gameClass.findViewById(R.id.gameclass_single_fighting);
		mGameclass_single_others = (TextView) gameClass.findViewById(R.id.gameclass_single_others);

		mGameclass_online_strategy = (TextView) gameClass.findViewById(R.id.gameclass_online_strategy);
		mGameclass_online_leisure = (TextView) gameClass.findViewById(R.id.gameclass_online_leisure);
		mGameclass_online_role = (TextView) gameClass.findViewById(R.id.gameclass_online_role);
		mGameclass_online_simulation = (TextView) gameClass.findViewById(R.id.gameclass_online_simulation);
		mGameclass_online_develop = (TextView) gameClass.findViewById(R.id.gameclass_online_develop);
		mGameclass_online_instant = (TextView) gameClass.findViewById(R.id.gameclass_online_instant);

		// Every entry uses this fragment as its listener, so onClick must tell them apart by view
		// id.
		mGameclass_single_leisure.setOnClickListener(this);
		mGameclass_single_role.setOnClickListener(this);
		mGameclass_single_action.setOnClickListener(this);
		mGameclass_single_adventure.setOnClickListener(this);
		mGameclass_single_strategy.setOnClickListener(this);
		mGameclass_single_car.setOnClickListener(this);
		mGameclass_single_management.setOnClickListener(this);
		mGameclass_single_develop.setOnClickListener(this);
		mGameclass_single_shoot.setOnClickListener(this);
		mGameclass_single_fly.setOnClickListener(this);
		mGameclass_single_sports.setOnClickListener(this);
		mGameclass_single_cards.setOnClickListener(this);
		mGameclass_single_music.setOnClickListener(this);
		mGameclass_single_fighting.setOnClickListener(this);
		mGameclass_single_others.setOnClickListener(this);

		mGameclass_online_strategy.setOnClickListener(this);
		mGameclass_online_leisure.setOnClickListener(this);
		mGameclass_online_role.setOnClickListener(this);
		mGameclass_online_simulation.setOnClickListener(this);
		mGameclass_online_develop.setOnClickListener(this);
		mGameclass_online_instant.setOnClickListener(this);

	}

	@Override
	public void onDestroyView()
	{
		// Only calls the superclass, so the gameClass field still holds the old tree for the next
		// onCreateView.
		super.onDestroyView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Starts the page-time event under this fragment's name, and onPause ends it under the
		// same name.
		UmengEvents.onPageStart(getActivity(), "LorvaRiaGameListClassFragment");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		UmengEvents.onPageEnd(getActivity(), "LorvaRiaGameListClassFragment");
	}

	@Override
	public void onClick(View v)
	{
		// Dispatches on view id: each id picks which activity opens and which index is passed.
		switch (v.getId())
		{

		// The index comes from the order of these cases, not from screen position: tapping the
		// strategy entry sends 4, and tapping fighting sends 13.
		case R.id.gameclass_single_leisure:
			intentSingleClassActivity(0);
			break;
		case R.id.gameclass_single_role:
			intentSingleClassActivity(1);
			break;
		case R.id.gameclass_single_action:
			intentSingleClassActivity(2);
			break;
		case R.id.gameclass_single_adventure:
			intentSingleClassActivity(3);
			break;
		case R.id.gameclass_single_strategy:
			intentSingleClassActivity(4);
			break;
		case R.id.gameclass_single_car:
			intentSingleClassActivity(5);
			break;
		case R.id.gameclass_single_management:
			intentSingleClassActivity(6);
			break;
		case R.id.gameclass_single_develop:
			intentSingleClassActivity(7);
			break;
		case R.id.gameclass_single_shoot:
			intentSingleClassActivity(8);
			break;
		case R.id.gameclass_single_fly:
			intentSingleClassActivity(9);
			break;
		case R.id.gameclass_single_sports:
			intentSingleClassActivity(10);
			break;
		case R.id.gameclass_single_cards:
			intentSingleClassActivity(11);
			break;
		case R.id.gameclass_single_music:
			intentSingleClassActivity(12);
			break;
		case R.id.gameclass_single_fighting:
			intentSingleClassActivity(13);
			break;
		case R.id.gameclass_single_others:
			intentSingleClassActivity(14);
			break;

		// Online indices restart at 0, so the same number means a different category depending on
		// the target activity: 0 here is strategy, but 0 on the single-player side is leisure.
		case R.id.gameclass_online_strategy:
			intentOnlineClassActivity(0);
			break;
		case R.id.gameclass_online_leisure:
			intentOnlineClassActivity(1);
			break;
		case R.id.gameclass_online_role:
			intentOnlineClassActivity(2);
			break;
		case R.id.gameclass_online_simulation:
			intentOnlineClassActivity(3);
			break;
		case R.id.gameclass_online_develop:
			intentOnlineClassActivity(4);
			break;
		case R.id.gameclass_online_instant:
			intentOnlineClassActivity(5);
			break;
		// Views not registered above are ignored.
		default:
			break;
		}
	}

	/**
	 * 去单机列表
	 * 
	 * @param is
	 *            单机分类下标
	 */
	private void intentSingleClassActivity(int is)
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), LorvaRiaGameSingleClassActivity.class);
		// The receiving activity has to read the key "singletype"; the value is the 0 to 14 index
		// chosen in onClick.
		intent.putExtra("singletype", is);
		this.getActivity().startActivity(intent);
	}

	/**
	 * 去网游列表
	 * 
	 * @param is
	 *            网游分类下标
	 */
	private void intentOnlineClassActivity(int is)
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), LorvaRiaGameOnlineClassActivity.class);
		// Passed under "onlinetype", separate from the single-player key, with values 0 to 5.
		intent.putExtra("onlinetype", is);
		this.getActivity().startActivity(intent);
	}
}
