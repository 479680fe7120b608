/*
 * Feeds a list view with one row per saved account, each row showing the user account string after
 * it passes through AppUtil.deCode. Rows are recycled through the view tag, so each inflated row
 * keeps a holder with its TextView, and later calls only rebind the text.
 */
package com.norlavex.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.model.OrderInfo;
import com.norlavex.support.utils.AppUtil;

import java.util.ArrayList;

public class AccountListAdapter extends BaseAdapter {

	/**
	 * May be null; getCount then reports zero, but getItem and getView index it directly.
	 */
	private ArrayList<OrderInfo> accounts;
	private Context context;
	/**
	 * Holds the holder of the row bound by the latest getView call, not one holder per row.
	 */
	private AccountViewHolder holder;
	private LayoutInflater inflater;

	public AccountListAdapter(Context context, ArrayList<OrderInfo> accounts) {
		this.context = context;
		this.accounts = accounts;
	}

	@Override
	public int getCount() {
		return (accounts == null) ? 0 : accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new AccountViewHolder();
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.egls_agp_signin_player_list_item, null);
			holder.accountText = convertView.findViewById(R.id.tv_egls_account);
			convertView.setTag(holder);
		} else {
			holder = (AccountViewHolder) convertView.getTag();
		}

		String account = AppUtil.deCode(accounts.get(position).getUserAccount());
		holder.accountText.setText(account);
		// The decoded string is kept as the TextView's tag as well as its text.
		holder.accountText.setTag(account);
		return convertView;
	}

	private static class AccountViewHolder {
		private TextView accountText;
	}

}
