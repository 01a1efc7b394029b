/*
 * Builds the delete confirmation for one or many bookshelf books and hands the user's choice back
 * to the BookcaseCallback host. Both public entry points only word the message. The private show
 * inflates the dialog, decides whether the delete-files box is offered, and on confirm calls
 * host.deleteBooks with the books and that choice.
 */
package com.obvezo.application.ui.read.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvezo.application.R;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.FormatType;
import com.obvezo.application.ui.read.BookcaseCallback;
import com.obvezo.dialog.CustomDialog;
import com.orhanobut.dialogplus.DialogPlus;

import java.util.Collections;
import java.util.List;

/**
 * Asks before books leave the shelf, and whether their files go too.
 */
public class BookDeleteDialog {
    public static void show(BookcaseCallback host, Book book) {
        // Only the single-book path settles the host's pending item before the dialog opens.
        host.applyPendingItem();
        show(host, Collections.singletonList(book), String.format("确定删除《%s》?", book.getName()));
    }

    public static void show(BookcaseCallback host, List<Book> books) {
        show(host, books, String.format("确定删除选中的%s本图书?", books.size()));
    }

    private static void show(BookcaseCallback host, List<Book> books, String message) {
        CustomDialog dialog = new CustomDialog.Builder(host.getHostActivity())
                .setContentLayout(R.layout.dialog_delete_book).useDefaultSettings().build();
        DialogPlus dialogPlus = dialog.getDialogPlus();
        ((TextView) dialogPlus.findViewById(R.id.message)).setText(message);
        CheckBox deleteFile = (CheckBox) dialogPlus.findViewById(R.id.delete_file);
        // Becomes true as soon as any book is not IPUB, so with one IPUB book and one local book
        // the box still shows.
        boolean files = false;
        for (Book book : books) {
            files |= !FormatType.IPUB.equals(book.getFormatType());
        }
        final boolean hasFile = files;
        deleteFile.setVisibility(hasFile ? View.VISIBLE : View.GONE);
        dialogPlus.findViewById(R.id.negative).setOnClickListener(v -> dialog.dismiss());
        dialogPlus.findViewById(R.id.positive).setOnClickListener(v -> {
            dialog.dismiss();
            // The box counts only when it was shown, so a hidden box never asks for files to go,
            // whatever its state.
            host.deleteBooks(books, hasFile && deleteFile.isChecked());
        });
        dialog.show();
    }
}
