/*
 * Feeds a list view with purchase records, each a map read by key: purchaseOrder, purchaseCost and
 * purchaseDate as strings, and channelType as an Integer. Rows are recycled through the view tag.
 * A TextView is set only when its value is non-null, so a recycled row keeps the previous record's
 * text for any missing key.
 */
package com.norlavex.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlavex.platform.R;

import java.util.List;
import java.util.Map;

public class TradeListAdapter extends BaseAdapter {

	private List<Map<String, Object>> records;
	private Context context;
	private TradeViewHolder holder;

	public TradeListAdapter(Context context, List<Map<String, Object>> records) {
		this.context = context;
		// This holder is never attached to a view; getView replaces it on the first bind.
		holder = new TradeViewHolder();
		this.records = records;
	}

	@Override
	public int getCount() {
		return (records == null) ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Each new row gets its own holder, stored as the row's tag so recycling finds its
			// three TextViews.
			holder = new TradeViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.egls_agp_usercenter_trade_list_item, null);
			holder.orderText = convertView.findViewById(R.id.tv_usercenter_rechargerecord_order);
			holder.costText = convertView.findViewById(R.id.tv_usercenter_rechargerecord_cost);
			holder.dateText = convertView.findViewById(R.id.tv_usercenter_rechargerecord_date);
			convertView.setTag(holder);
		} else {
			holder = (TradeViewHolder) convertView.getTag();
		}

		Map<String, Object> record = records.get(position);

		// channelType is read but its value is not used
		((Integer) record.get("channelType")).intValue();

		String purchaseOrder = (String) record.get("purchaseOrder");
		if (purchaseOrder != null) {
			holder.orderText.setText(purchaseOrder);
		}

		String purchaseCost = (String) record.get("purchaseCost");
		if (purchaseCost != null) {
			holder.costText.setText(purchaseCost);
		}

		String purchaseDate = (String) record.get("purchaseDate");
		if (purchaseDate != null) {
			holder.dateText.setText(purchaseDate);
		}

		return convertView;
	}

	private static class TradeViewHolder {

		private TextView orderText;
		private TextView costText;
		private TextView dateText;
	}

}
