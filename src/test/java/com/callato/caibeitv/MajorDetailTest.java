/*
 * Checks both outcomes of a major-detail request against the stub server. A known tag opens the
 * detail screen titled from the reply, and the tag nope leaves only the server's message as a
 * toast. One loading dialog serves both runs, and its closing marks each reply.
 */
package com.callato.caibeitv;

import android.app.Dialog;
import android.widget.TextView;

import com.callato.caibeitv.activity.MajorDetailCallback;
import com.callato.caibeitv.activity.MajorInfoDetailActivity;
import com.callato.caibeitv.activity.ProjectSearchActivity;
import com.callato.caibeitv.net.core.RequestManager;
import com.callato.caibeitv.ui.view.dialog.DialogUtils;
import com.scyd.caibeitv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

import static com.callato.caibeitv.AppStart.await;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MajorDetailTest {

    @Test
    public void showsTheMajorOrTheServersMessage() throws Exception {
        StubServer server = AppStart.serve();
        ProjectSearchActivity caller = Robolectric.buildActivity(ProjectSearchActivity.class).setup().get();
        Dialog dialog = DialogUtils.createLoadingDialog(caller);
        dialog.show();
        RequestManager.getInstance().addRequest(new MajorDetailCallback(dialog, caller, "", "accounting"));
        await(() -> !dialog.isShowing());
        // follow builds the screen from the intent the caller started, so its title reflects the
        // reply.
        MajorInfoDetailActivity detail = AppStart.follow(caller);
        assertEquals("会计", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());

        // Shown again so that its closing can mark the second reply too.
        dialog.show();
        RequestManager.getInstance().addRequest(new MajorDetailCallback(dialog, caller, "", "nope"));
        await(() -> !dialog.isShowing());
        assertEquals("专业不存在", ShadowToast.getTextOfLatestToast());
        server.stop();
    }
}
