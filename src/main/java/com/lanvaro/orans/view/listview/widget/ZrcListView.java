/*
 * ListView that watches its own scrolling and calls the OnStartListener when the last row comes
 * into view. loadMoreOn says whether more pages may exist. loading blocks repeat calls until the
 * owner reports back with setLoadMoreSuccess or ends paging with stopLoadMore. startLoadMore
 * re-arms paging and attaches the footer.
 */
package com.lanvaro.orans.view.listview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滚动到底部时加载更多的列表，加载期间在底部显示 LoadMoreFooter
 */
public class ZrcListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 开始加载更多时的回调
	 */
	public interface OnStartListener {
		void onStart();
	}

	private LoadMoreFooter footer;
	private OnStartListener loadMoreListener;
	// 是否还有更多可加载
	private boolean loadMoreOn;
	// 是否正在等待下一页
	private boolean loading;

	public ZrcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setFootable(LoadMoreFooter footerView) {
		footer = footerView;
	}

	public void setOnLoadMoreStartListener(OnStartListener listener) {
		loadMoreListener = listener;
	}

	/**
	 * 打开加载更多，显示底部视图
	 */
	public void startLoadMore() {
		loadMoreOn = true;
		loading = false;
		// The footer is added only when the list has no footer yet, so repeated calls do not stack
		// it.
		if (footer != null && getFooterViewsCount() == 0) {
			addFooterView(footer, null, false);
		}
	}

	/**
	 * 本页加载成功，可以继续加载下一页
	 */
	public void setLoadMoreSuccess() {
		loading = false;
	}

	/**
	 * 没有更多了，关闭加载更多并移除底部视图
	 */
	public void stopLoadMore() {
		loadMoreOn = false;
		loading = false;
		if (footer != null) {
			removeFooterView(footer);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 已有数据且滚动到了最后一项
		if (loadMoreOn && !loading && loadMoreListener != null && totalItemCount > getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = true;
			loadMoreListener.onStart();
		}
	}
}
