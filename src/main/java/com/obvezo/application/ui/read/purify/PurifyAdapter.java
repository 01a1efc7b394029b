/*
 * Holds one ordered list of Replace rules and drives their rows and the edit dialog. Every change
 * to the list goes through save, moveUp, delete or the enabled box, and each ends by calling the
 * listener with the changed rule, so the owner decides whether to persist it. Order values track
 * list positions: new rules get the next index, and moving up renumbers rules. The list is exposed
 * live, so the owner can read the current rules and order at any time.
 */
package com.obvezo.application.ui.read.purify;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obvezo.app.ToastUtils;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.Replace;
import com.obvezo.dialog.CustomDialog;
import com.orhanobut.dialogplus.DialogPlus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The rows of a purify rule list, in the order the rules are applied: a tap edits a rule, the box
 * enables or disables it, "上移" moves it up and "删除" deletes it. Each change goes to the listener.
 */
public class PurifyAdapter extends RecyclerView.Adapter<PurifyAdapter.Holder> {

    public interface Listener {
        /**
         * The rule was added, edited, enabled, disabled or moved, or (deleted) removed.
         */
        void onReplaceChanged(Replace replace, boolean deleted);
    }

    /**
     * Owned by the adapter; setReplaces copies into it and getReplaces returns this same list.
     */
    private final List<Replace> replaces = new ArrayList<>();
    private final Listener listener;

    public PurifyAdapter(Listener listener) {
        this.listener = listener;
    }

    public List<Replace> getReplaces() {
        return replaces;
    }

    /**
     * Copies the entries in, so later changes to the given list do not reach the rows; null just
     * clears.
     */
    public void setReplaces(List<Replace> list) {
        replaces.clear();
        if (list != null) {
            replaces.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The rule editor; a null rule adds one at the end.
     */
    public void edit(Context context, Replace replace) {
        // A fresh dialog is built for each edit, so fields never carry over from a previous one.
        DialogPlus dialog = new CustomDialog.Builder(context).setContentLayout(R.layout.dialog_purify_edit)
                .useDefaultSettings().build().getDialogPlus();
        TextView title = (TextView) dialog.findViewById(R.id.title);
        EditText name = (EditText) dialog.findViewById(R.id.name);
        EditText first = (EditText) dialog.findViewById(R.id.first);
        EditText second = (EditText) dialog.findViewById(R.id.second);
        CheckBox regular = (CheckBox) dialog.findViewById(R.id.regular);
        title.setText(replace == null ? R.string.purify_add_title : R.string.purify_edit_title);
        if (replace != null) {
            name.setText(replace.getName());
            first.setText(replace.getFirst());
            second.setText(replace.getSecond());
            // The box means "regular expression", the inverse of the rule's noRegular flag.
            regular.setChecked(!replace.isNoRegular());
        }
        dialog.findViewById(R.id.negative).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.positive).setOnClickListener(v -> {
            // A new object holds the input, so a rejected save leaves the original rule untouched.
            Replace edited = new Replace(name.getText().toString(), !regular.isChecked(),
                    first.getText().toString(), second.getText().toString());
            // On rejection the dialog stays open with the input, so the user can correct it.
            if (save(replace, edited)) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private boolean save(Replace replace, Replace edited) {
        String first = edited.getFirst();
        // The match text is required; the replacement may be empty.
        if (first.isEmpty()) {
            ToastUtils.showWarningToast(R.string.purify_first_empty);
            return false;
        }
        if (!edited.isNoRegular()) {
            try {
                // Compiled only to check the syntax; the syntax error's description is shown as
                // the warning.
                Pattern.compile(first);
            } catch (PatternSyntaxException e) {
                ToastUtils.showWarningToast(e.getDescription());
                return false;
            }
        }
        // Match texts must be unique. The rule being edited is skipped by identity, so saving it
        // unchanged passes, but copying another rule's text fails.
        for (Replace other : replaces) {
            if (other != replace && first.equals(other.getFirst())) {
                ToastUtils.showWarningToast(R.string.purify_first_exists);
                return false;
            }
        }
        if (replace == null) {
            // The order is the current size, so a new rule goes last: with three rules it gets 3.
            edited.setOrder(replaces.size());
            replaces.add(edited);
            notifyItemInserted(replaces.size() - 1);
            listener.onReplaceChanged(edited, false);
        } else {
            // Fields are copied into the existing object, so the row, its position and the
            // listener's instance stay the same.
            replace.update(edited);
            notifyItemChanged(replaces.indexOf(replace));
            listener.onReplaceChanged(replace, false);
        }
        return true;
    }

    private void moveUp(int position) {
        // The top row (0) cannot move up, and a -1 position from a row being removed is ignored.
        if (position <= 0) {
            return;
        }
        // Swaps the row with the one above: [A, B, C] at position 2 becomes [A, C, B].
        replaces.add(position - 1, replaces.remove(position));
        notifyItemMoved(position, position - 1);
        // orders follow the rows, so every rule whose place changed is handed on
        for (int i = 0; i < replaces.size(); i++) {
            Replace replace = replaces.get(i);
            // In that example C gets 1 and B gets 2. The two swapped places are always reported,
            // even when a stored order already equals the new index, so both rows are saved.
            if (replace.getOrder() != i || i == position - 1 || i == position) {
                replace.setOrder(i);
                listener.onReplaceChanged(replace, false);
            }
        }
    }

    private void delete(int position) {
        // The rule leaves the list before the listener hears of it, so the owner gets a rule no
        // longer in the list.
        Replace replace = replaces.remove(position);
        notifyItemRemoved(position);
        listener.onReplaceChanged(replace, true);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purify, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Replace replace = replaces.get(position);
        holder.name.setText(TextUtils.isEmpty(replace.getName()) ? replace.getFirst() : replace.getName());
        holder.desc.setText(holder.itemView.getContext().getString(replace.isNoRegular()
                ? R.string.purify_desc_plain : R.string.purify_desc_regular, replace.getFirst(), replace.getSecond()));
        // The old listener is removed first; otherwise setChecked on a recycled row would fire for
        // that row's previous rule.
        holder.enabled.setOnCheckedChangeListener(null);
        holder.enabled.setChecked(replace.isEnabled());
        holder.enabled.setOnCheckedChangeListener((v, checked) -> {
            replace.setEnabled(checked);
            listener.onReplaceChanged(replace, false);
        });
        holder.itemView.setOnClickListener(v -> edit(v.getContext(), replace));
        // Positions are read at click time because rows shift after moves and deletes.
        holder.up.setOnClickListener(v -> moveUp(holder.getAdapterPosition()));
        holder.delete.setOnClickListener(v -> delete(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return replaces.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView desc;
        final CheckBox enabled;
        final View up;
        final View delete;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            desc = view.findViewById(R.id.desc);
            enabled = view.findViewById(R.id.enabled);
            up = view.findViewById(R.id.up);
            delete = view.findViewById(R.id.delete);
        }
    }
}
