/*
 * Shows each scanned Item as a row with its code, name and quantity, and lets the user raise,
 * lower, type or delete the quantity. Row handlers find their Item by the holder's current adapter
 * position and write the new quantity straight into barcodeList. Setting the quantity text from a
 * button also fires the holder's text watcher, which stores the same value again, so the stored
 * number and the field stay in step.
 */
package in.android.vyaparbarcode;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Binds the scanned items. The +/- buttons and typed quantities change the shared list in place,
 * and the owning activity reads it later.
 */
public class BarcodeListAdapter extends RecyclerView.Adapter<BarcodeListAdapter.ViewHolder> {

    /**
     * This is the constructor's list object itself, so removals and quantity changes are seen by
     * whoever passed it in.
     */
    public List<Item> barcodeList;
    /**
     * A scratch value shared by all rows; it only holds a number during a single button click.
     */
    private int itemQty;

    public BarcodeListAdapter(List list) {
        barcodeList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.barcode_list_row, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // The Item is taken once at bind time and captured by the click handlers, which read
            // from it but write through the holder's current position.
            final Item item = barcodeList.get(holder.getAdapterPosition());
            holder.tvItemCode.setText(item.getCode());
            holder.tvItemName.setText(item.getName());
            holder.edtItemQty.setText(String.valueOf(item.getQuantity()));

            holder.tvAddQty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Counts from the stored quantity, which also holds what was typed into the field.
                    itemQty = item.getQuantity();
                    itemQty++;
                    holder.edtItemQty.setText(String.valueOf(itemQty));
                    barcodeList.get(holder.getAdapterPosition()).setQuantity(itemQty);
                }
            });

            holder.tvReduceQty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemQty = item.getQuantity();
                    // This button never takes a quantity below 1: 3 becomes 2, then 1, and further
                    // taps leave it at 1.
                    if (itemQty != 1) {
                        itemQty--;
                        holder.edtItemQty.setText(String.valueOf(itemQty));
                        barcodeList.get(holder.getAdapterPosition()).setQuantity(itemQty);
                    }

                }
            });

            holder.tvDeleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by the position given at bind time; rebinding every row afterwards
                    // refreshes the positions the other handlers see.
                    barcodeList.remove(position);
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
        }

    }

    @Override
    public int getItemCount() {
        return barcodeList.size();
    }

    /**
     * Declared as an inner class, not a static one, so the text watcher can reach barcodeList.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvItemCode;
        TextView tvItemName;
        TextView edtItemQty;
        TextView tvAddQty       ;
        TextView tvReduceQty;
        TextView tvDeleteItem;

        public ViewHolder(View itemView) {
            super(itemView);
            tvItemCode = itemView.findViewById(R.id.tv_item_code);
            edtItemQty = itemView.findViewById(R.id.edt_item_qty);
            edtItemQty.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
            // Typed quantities are kept whole, as 2.5 becomes 2; an empty field keeps the last one.
            edtItemQty.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // This also runs when bind or a button tap sets the text. The position is
                        // looked up at the moment of each edit, so the write follows the row after
                        // list changes.
                        barcodeList.get(getAdapterPosition()).setQuantity((int) Double.parseDouble(s.toString()));
                    } catch (Exception e) {
                    }
                }
            });
            tvAddQty = itemView.findViewById(R.id.tv_add_qty);
            tvReduceQty = itemView.findViewById(R.id.tv_reduce_qty);
            tvItemName = itemView.findViewById(R.id.tv_item_name);
            tvDeleteItem = itemView.findViewById(R.id.tv_delete_item);
        }

    }
}
