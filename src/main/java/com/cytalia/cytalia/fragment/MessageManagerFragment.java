/*
 * Shows the signed-in user's site messages as a paged list with pull-to-refresh and load-more, and
 * lets the user open, delete or mark a message read. The app token and user id come from default
 * SharedPreferences when the view is created, and every request to the message server uses them.
 * Refresh and load share initData, and the isClear flag records which one started the request, so
 * the response knows whether to replace the list or append to it and which spinner to stop.
 * mDataList is the one list the adapter shows, and every response and dialog action changes it in
 * place. All requests are tagged with the fragment so onDestroy can cancel them.
 */
package com.cytalia.cytalia.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.adapter.BaseArrayAdapter;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.entity.MessageInform;
import com.cytalia.cytalia.entity.ui.MessageInformViewHolder;
import com.cytalia.cytalia.ui.RefreshLayout;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息管理界面
 *
 */
public class MessageManagerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener, AdapterView.OnItemClickListener {

	// request网络请求框架Volley
	private RequestQueue mRequestQueue;

	// 获取appToken
	private String appToken;
	// 获取用户Id
	private int mUserId;
	/**
	 * Written only by readMessage's response, from the server's status field.
	 */
	private int status;
	// 标志用于当前应该刷新还是加载
	private boolean isClear;
	// 标志控件是否初始化，防止重复添加
	private View rootView;

	private Toolbar mToolbar;
	// 消息列表
	private ListView lv_Message;
	// 刷新和加载控件
	private RefreshLayout rflayout_Message;
	// 适配器，生成ListView Item 的View
	private BaseArrayAdapter<MessageInform, MessageInformViewHolder> mAdapter;
	private MessageInformViewHolder mViewholder;
	/**
	 * Backing list shared with the adapter: a refresh response clears it, a load response appends
	 * to it, and the delete button removes rows.
	 */
	private ArrayList<MessageInform> mDataList = new ArrayList<MessageInform>();
	// 页数
	private int mPageCount = 1;

	/**
	 * Clears items other menus added before inflating this one, so only this fragment's menu
	 * shows; the call happens because initView sets setHasOptionsMenu(true).
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.menu_noselect, menu);
	}

	/**
	 * The root view is inflated once and kept, but initView still runs on every call, so listeners
	 * are set again and a new first-page refresh starts each time the view is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// 新建一个RequestQueue
		mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
		// 从SharePreferences中取出用户的AppToken
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Missing keys give a null token and user id 0, which are sent as they are, for example
		// "app_token=null" and "uid=0".
		appToken = sharedPreferences.getString("com.cytalia.oldranch.currentAppToken", null);
		mUserId = sharedPreferences.getInt("com.cytalia.oldranch.currentId", 0);

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_message_manager, container,
					false);
		}
		initView(rootView);
		return rootView;
	}

	/**
	 * Cancels only the requests tagged with this fragment, which covers the list, read and delete
	 * requests.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mRequestQueue.cancelAll(this);
	}

	/**
	 * 根据界面ID获取布局中，listView和上拉加载与下拉刷新控件
	 * @param v
	 *            ：父布局
	 */
	private void initView(View v) {

		// 加载Menu布局
		setHasOptionsMenu(true);
		// 找到Toolbar
		mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
		// 将Toolbar显示到界面
		((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
		// 设置标题
		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setTitle("站内信息");
		// 设置默认的返回箭头显示
		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);


		rflayout_Message = (RefreshLayout) v
				.findViewById(R.id.rflayout_Message);
		lv_Message = (ListView) v.findViewById(R.id.lv_Message);

		lv_Message.setDividerHeight((int) getResources().getDimension(
				R.dimen.content_padding));


		rflayout_Message.setColorSchemeResources(R.color.MainButtonBackground);
		rflayout_Message.setBackgroundColor(getResources().getColor(R.color.gray_100));
		// Deferred to the view's message queue so the spinner is switched on after the layout has
		// been set up, not during initView.
		rflayout_Message.post(new Runnable() {
			@Override
		public void run() {
					rflayout_Message.setRefreshing(true);
				}
			});

		// The first load goes through onRefresh directly rather than the refresh listener, which
		// is why the spinner is turned on by hand above; isClear is true, so its response stops
		// that spinner.
		onRefresh();

		// Listeners are attached after the first request is queued; its response comes later on
		// the main thread.
		initEvent();
	}

	private void initEvent() {
		// 设置上拉加载和下拉刷新相应事件
		rflayout_Message.setOnLoadListener(this);
		rflayout_Message.setOnRefreshListener(this);
		lv_Message.setOnItemClickListener(this);
	}

	/**
	 * 通过链接服务器获取值，设置控件的适配器等内容
	 *
	 * @param page_index
	 *            请求的页码
	 */
	private void initData(final int page_index) {
		// The adapter is built once on the first request and always wraps mDataList, so later
		// pages only change that list.
		if (mAdapter == null) {
			mViewholder = new MessageInformViewHolder();
			// Holders for rows come from the listener, one per call, not from mViewholder.
			mAdapter = new BaseArrayAdapter<MessageInform, MessageInformViewHolder>(
					getActivity(), new BaseArrayAdapter.OnCreateViewHolderListener() {
				@Override
				public Object onCreateViewHolder() {
					return new MessageInformViewHolder();
				}
			}, mDataList);
			rflayout_Message.setAdapter(mAdapter, lv_Message);
		}

		// For example, token "abc", page 3 and user 42 give "...?app_token=abc&p=3&uid=42".
		StringBuilder stringBuilder = new StringBuilder(Default.mMessageList)
				.append("?app_token=").append(appToken).append("&p=")
				.append(page_index).append("&uid=").append(mUserId);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, stringBuilder.toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.i("response", response.toString());
						try {
							// status and message are read before any clearing, so a response
							// without either key throws here and the current list is kept.
							int mStatus = response.getInt("status");
							String mMessage = response.getString("message");
							// A refresh empties the list whatever the status, so a refused refresh
							// leaves the list empty.
							if (isClear) {
								mDataList.clear();
							}
							if (mStatus == 1) {
								JSONArray jsonArray = response
										.getJSONArray("list");
								// Json解析
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject mJb = jsonArray.getJSONObject(i);
									// Each item must have all five keys; a missing one throws and
									// stops the loop, keeping the rows already added from this
									// page.
									int id = mJb.getInt("mid");
									long date = mJb.getLong("send_time");
									int isRead = mJb.getInt("msg_status");
									String tittle = mJb.getString("title");
									String context = mJb.getString("msg");

									// Every row gets the same fixed sender label.
									MessageInform messageInform = new MessageInform(
											id, date, isRead, "系统消息", tittle,
											context);
									mDataList.add(messageInform);
								}
							} else {
								Toast.makeText(getActivity(), mMessage,
										Toast.LENGTH_SHORT).show();
								// A refused page is asked again by the next load.
								if (!isClear)
									mPageCount--;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs after success, a failed status or a parse error, so the spinner
							// that started the request is always stopped. Volley errors stop it in
							// the error listener below.
							mAdapter.notifyDataSetChanged();
							if (isClear) {
								rflayout_Message.setRefreshing(false);
							} else
								rflayout_Message.setLoading(false);
						}
					}
				}, new CommonErrorListener(getActivity()) {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						super.onErrorResponse(volleyError);
						// On a refresh failure mPageCount is already 1, so only a failed load
						// rolls the page back; for example a failed load of page 4 leaves
						// mPageCount at 3.
						if (isClear) {
							rflayout_Message.setRefreshing(false);
						} else {
							rflayout_Message.setLoading(false);
							mPageCount--;
						}
					}
				});
		// The tag lets onDestroy cancel this request.
		jsonObjectRequest.setTag(this);
		mRequestQueue.add(jsonObjectRequest);
	}

	/**
	 * 用于点击查看
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
		// Shows the full text of the tapped row. The buttons use the position captured at click
		// time.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle("消息详情");

		builder.setInverseBackgroundForced(true);
		TextView tv_LogShow = new TextView(getActivity());
		tv_LogShow.setTextColor(getResources().getColor(R.color.black_800));
		tv_LogShow.setText(mDataList.get(position).getmContext());
		tv_LogShow.setGravity(Gravity.CENTER_VERTICAL);
		tv_LogShow.setTextSize(16);
		// setPadding takes pixels, so this is 16 px, not 16 dp.
		tv_LogShow.setPadding(16, 16, 0, 16);
		builder.setView(tv_LogShow);

		builder.setPositiveButton("删除消息",
				new DialogInterface.OnClickListener() {
					/**
					 * 设置监听，点击按钮删除消息
					 */
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The id is read before the row is removed, because after removal the same
						// position points to the next row. The row disappears at once, before and
						// regardless of the server's reply.
						deleteMessage(mDataList.get(position).getmId());
						mDataList.remove(position);
						mAdapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					/**
					 * 需要网络请求，发送已读的消息
					 *
					 * @param dialog
					 * @param which
					 */
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//发送已读过的消息
						readMessage(mDataList.get(position).getmId(), position);
						// The row is marked read locally at once; readMessage's response may also
						// mark it.
						MessageInform messageInform = mDataList.get(position);
						//修改本地数据为已读状态
						if (messageInform.isRead() == 0) {
							mDataList.get(position).setIsRead(1);
						}
						mAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 处理加载
	 */
	@Override
	public void onLoad() {
		// Tells the shared response handler to append rows and stop the load spinner.
		isClear = false;
		// The page number is raised before the request and lowered again if it fails, so the next
		// load asks for the same page.
		mPageCount++;
		initData(mPageCount);
	}

	/**
	 * 处理刷新
	 */
	@Override
	public void onRefresh() {
		// mPageCount is reset after queueing page 1; for example, after pages 1 to 3 have loaded,
		// a refresh asks for page 1 and the next load asks for page 2.
		isClear = true;
		initData(1);
		mPageCount = 1;
	}

	/**
	 * 用于请求网络，提交已读消息给服务器
	 *
	 * @param mid
	 *            ：消息的id
	 */
	private void readMessage(int mid, final int mPosition) {
		// The row object is captured now, so the response updates it even if the list changes
		// before the reply arrives.
		final MessageInform messageInform = mDataList.get(mPosition);
		StringBuilder stringBuilder = new StringBuilder(Default.mReadMessage)
				.append("?uid=").append(mUserId).append("&mid=").append(mid);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, stringBuilder.toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							status = response.getInt("status");
							// A status other than 1 marks the row read; status 1 only logs.
							// The row is the one taken at click time, wherever it is now.
							if (status != 1) {
								messageInform.setIsRead(1);
								mAdapter.notifyDataSetChanged();
							} else {
								LogUtil.d("response", response.toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new CommonErrorListener(getActivity()));
		jsonObjectRequest.setTag(this);
		mRequestQueue.add(jsonObjectRequest);
	}

	/**
	 * 删除消息
	 *
	 * @param mid
	 *            : 消息ID
	 */
	private void deleteMessage(int mid) {
		// Sends uid and mid; the server's message is shown as a toast. The local removal done by
		// the dialog is not undone on failure.
		StringBuilder stringBuilder = new StringBuilder(Default.mDeleteMessage)
				.append("?uid=").append(mUserId).append("&mid=").append(mid);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, stringBuilder.toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							LogUtil.d("response", response.toString());
							String message = response.getString("message");
							Toast.makeText(getActivity(), message,
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new CommonErrorListener(getActivity()));
		jsonObjectRequest.setTag(this);
		mRequestQueue.add(jsonObjectRequest);
	}
}
