package com.velvatra.common.ease.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velvatra.common.ease.adapter.NewFriendsMsgAdapter;
import com.velvatra.common.ease.db.InviteMessgeDao;
import com.velvatra.common.ease.domain.InviteMessage;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.commonlib.applib.refreshxlistview.swipemenu.SwipeMenu;
import com.velvatra.commonlib.applib.refreshxlistview.swipemenu.SwipeMenuCreator;
import com.velvatra.commonlib.applib.refreshxlistview.swipemenu.SwipeMenuItem;
import com.velvatra.commonlib.applib.refreshxlistview.xlistview.SwipeMenuXListView;
import com.zenvotra.veducloud.R;

import java.util.Collections;
import java.util.List;

/**
 * 
 *         申请与通知
 */
public class NewFriendsMsgActivity extends EMBaseActivity {
	/**
	 * Shows invitation and notification messages. Student clients get their own layout; every
	 * other client type shares the default one.
	 */
	private SwipeMenuXListView listView;
	private NewFriendsMsgAdapter adapter;
	private InviteMessgeDao dao;
	private LinearLayout linearLayout;
	private RelativeLayout content_frends;
	private List<InviteMessage> msgs;
	private LinearLayout no_net_pager;
	private Button load_agin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppUtil.getClientType(getBaseContext()).equals(
				ClientType.STUDENT)) {
			setContentView(R.layout.em_activity_new_friends_msg_student);
		} else {
			setContentView(R.layout.em_activity_new_friends_msg);
		}
		// Registered for "DB_DATA_CHANGED" here and unregistered in onDestroy, so the receiver
		// lives exactly as long as this screen.
		AppUtil.registBroadcast(NewFriendsMsgActivity.this,
				onDbChangedReceiver, "DB_DATA_CHANGED");
		listView = (SwipeMenuXListView) findViewById(R.id.list);
		linearLayout = (LinearLayout) findViewById(R.id.layout_nopeople);
		content_frends = (RelativeLayout) findViewById(R.id.content_frends);
		no_net_pager = (LinearLayout) findViewById(R.id.no_net_pager);
		no_net_pager.setVisibility(View.GONE);
		load_agin = (Button) findViewById(R.id.load_agin);
		load_agin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (showNetError()) {
					return;
				} else {
					initdata();
				}
			}
		});
		// Without a network only the no-network page is shown and nothing loads. The retry button
		// calls initdata once the network is back.
		if (showNetError()) {
		} else {
			initdata();
		}
	}

	protected boolean showNetError() {
		if (!AppUtil.checkNetState(NewFriendsMsgActivity.this)) {
			no_net_pager.setVisibility(View.VISIBLE);
			content_frends.setVisibility(View.GONE);
			return true;
		} else {
			no_net_pager.setVisibility(View.GONE);
			content_frends.setVisibility(View.VISIBLE);
			return false;
		}

	}

	private void initdata() {
		dao = new InviteMessgeDao(this);
		msgs = dao.getMessagesList();
		// An empty list shows the placeholder, but the adapter and swipe menu are still set up.
		if (msgs.size() == 0) {
			linearLayout.setVisibility(View.VISIBLE);
		}
		// 倒序显示消息
		Collections.reverse(msgs);
		// msgs is reversed in place before it goes to the adapter, so menu click positions index
		// msgs directly.
		adapter = new NewFriendsMsgAdapter(this, 1, msgs);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);

		// Opening this list resets the stored unread count to zero.
		dao.saveUnreadMessageCount(0);
		listView.setMenuCreator(createSwipeMenu());
		listView.setOnMenuItemClickListener(new SwipeMenuXListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Only a message still in BEINVITEED status is refused before it is deleted.
				if (msgs.get(position).getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
					adapter.refruseInvitation(msgs.get(position));
				}

				// 删除该条记录
				dao.deleteMessage(msgs.get(position).getFrom());
				// The record is deleted by getFrom() before the entry leaves msgs, because
				// position must still point at it.
				msgs.remove(position);
				adapter.notifyDataSetChanged();

			}
		});
	}

	@Override
	public void back(View view) {
		finish();
	}

	/**
	 * 实例化滑动menu
	 */
	private SwipeMenuCreator createSwipeMenu() {
		return new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu deleteMenu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						NewFriendsMsgActivity.this);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				// 72 dp is converted to pixels, e.g. 144 px at a display density of 2.0.
				deleteItem.setWidth((int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 72, getResources()
								.getDisplayMetrics()));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				deleteMenu.addMenuItem(deleteItem);
			}
		};
	}

	BroadcastReceiver onDbChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("DB_DATA_CHANGED")) {
				onDbChanged();
			}
		}
	};

	/**
	 * 后台有数据更新时刷新界面
	 */
	private void onDbChanged() {
		// adapter stays null when initdata never ran. This only redraws; msgs is not reloaded from
		// the dao.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtil.unregistBroadcast(NewFriendsMsgActivity.this,
				onDbChangedReceiver);
		// msgs is null if no data was loaded. readCount records how many messages the list held
		// when the screen closed.
		if (msgs != null) {
			SharedUtil.putInt(getBaseContext(), "readCount", msgs.size());
		}

	}

}
