/*
 * Shows one book's details in a confirm-style dialog and offers to clear its cover. The text is
 * built line by line and skips fields the book lacks. The clear-cover choice is carried to the
 * dismiss listener, which calls fragment.confirmClearCover only after this dialog has gone.
 */
package com.obvezo.application.ui.read.dialog;

import android.text.TextUtils;
import android.widget.TextView;

import com.obvezo.application.R;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.FormatType;
import com.obvezo.application.ui.read.BookcaseFragment;
import com.obvezo.dialog.CustomDialog;
import com.orhanobut.dialogplus.DialogPlus;
import com.obvezo.utils.FileUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * A book's details; from here its cover can be cleared.
 */
public class BookInfoDialog {
    public static void show(BookcaseFragment fragment, Book book) {
        // The book was swiped open to reach this dialog; it closes again.
        fragment.applyPendingItem();
        StringBuilder info = new StringBuilder();
        // Author, path with size, last chapter and last-read time appear only when present; format
        // and progress always appear.
        if (!TextUtils.isEmpty(book.getAuthor())) {
            info.append("作者: ").append(book.getAuthor()).append('\n');
        }
        // IPUB books show a fixed online label in place of their format type.
        info.append("格式: ").append(FormatType.IPUB.equals(book.getFormatType()) ? "在线" : book.getFormatType());
        // The size is read from the file at that path each time the dialog opens.
        if (book.getPath() != null) {
            info.append("\n路径: ").append(book.getPath())
                    .append("\n大小: ").append(FileUtils.formatFileSize(new File(book.getPath()).length()));
        }
        if (book.getLastChapter() != null) {
            info.append("\n最新章节: ").append(book.getLastChapter());
        }
        // Progress is a fraction: 0.1234 prints as 12.34%, and 1 prints as 100.00%.
        info.append("\n进度: ").append(new DecimalFormat("##0.00%").format(book.getProgress()));
        if (book.getTime() > 0) {
            info.append("\n最近阅读: ").append(FileUtils.formatDate(new Date(book.getTime())));
        }
        // DialogPlus shows one dialog at a time: the confirmation waits until this one is gone.
        boolean[] clearCover = {false};
        // clearCover is an array so the click lambda can change it and the dismiss listener can
        // read it once the dialog is gone.
        CustomDialog dialog = new CustomDialog.Builder(fragment.getActivity()).setContentLayout(R.layout.dialog_confirm)
                .useDefaultSettings().setOnDismissListener(d -> {
                    if (clearCover[0]) {
                        fragment.confirmClearCover(book);
                    }
                }).build();
        DialogPlus dialogPlus = dialog.getDialogPlus();
        ((TextView) dialogPlus.findViewById(R.id.title)).setText(book.getName());
        ((TextView) dialogPlus.findViewById(R.id.message)).setText(info);
        TextView clear = (TextView) dialogPlus.findViewById(R.id.negative);
        clear.setText("清除封面");
        clear.setOnClickListener(v -> {
            // Set before dismiss so the listener sees it; the OK button dismisses without setting
            // it, which leaves the cover alone.
            clearCover[0] = true;
            dialog.dismiss();
        });
        TextView ok = (TextView) dialogPlus.findViewById(R.id.positive);
        ok.setText(R.string.ok);
        ok.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
