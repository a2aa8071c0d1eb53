/*
 * Fills the notices list, one row per InviteMessage, showing the sender, a message line, agree and
 * refuse buttons and a result label. getView derives what each row shows from the message status.
 * Agreeing or refusing calls the chat service on a new thread, stores the outcome with
 * InviteMessgeDao, then returns to the UI thread to show any failure toast and redraw. The context
 * passed in must be an Activity, because results are posted with runOnUiThread and the progress
 * dialog needs a window.
 */
package com.velvatra.common.ease.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.velvatra.common.ease.db.InviteMessgeDao;
import com.velvatra.common.ease.domain.InviteMessage;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

import java.util.List;

/**
 * “申请与通知”列表：谁、理由或结果；别人的好友邀请在处理前可“同意”或“拒绝”，处理结果存回 InviteMessgeDao。
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {

    private final Context context;
    private final InviteMessgeDao messgeDao;

    /**
     * One DAO per adapter, shared by the accept and refuse threads.
     */
    public NewFriendsMsgAdapter(Context context, int textViewResourceId, List<InviteMessage> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        messgeDao = new InviteMessgeDao(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are looked up only when a new row is inflated; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.em_row_invite_msg, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.agree = (Button) convertView.findViewById(R.id.agree);
            holder.refuse = (Button) convertView.findViewById(R.id.refuse);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final InviteMessage msg = getItem(position);
        holder.name.setText(msg.getFrom());
        // An invitation that came without a reason shows this default text.
        String reason = TextUtils.isEmpty(msg.getReason()) ? "请求加你为好友" : msg.getReason();
        boolean waiting = false;
        String outcome = "";
        InviteMessage.InviteMesageStatus status = msg.getStatus();
        // BEAGREED and BEREFUSED replace the reason with the other side's answer and show no
        // buttons. AGREED and REFUSED keep the reason and show the result label. Any other status,
        // for example BEINVITEED, counts as waiting and shows both buttons.
        if (status == InviteMessage.InviteMesageStatus.BEAGREED) {
            reason = "已同意你的好友请求";
        } else if (status == InviteMessage.InviteMesageStatus.BEREFUSED) {
            reason = "拒绝了你的好友请求";
        } else if (status == InviteMessage.InviteMesageStatus.AGREED) {
            outcome = "已同意";
        } else if (status == InviteMessage.InviteMesageStatus.REFUSED) {
            outcome = "已拒绝";
        } else {
            waiting = true;
        }
        holder.message.setText(reason);
        holder.agree.setVisibility(waiting ? View.VISIBLE : View.GONE);
        holder.refuse.setVisibility(waiting ? View.VISIBLE : View.GONE);
        // Visibility and text are both set on every bind because rows are recycled: a row that
        // showed "已同意" for one message must not keep showing it for a waiting one.
        holder.status.setVisibility(outcome.length() > 0 ? View.VISIBLE : View.GONE);
        holder.status.setText(outcome);

        // The listeners are replaced on every bind so that a recycled row's buttons act on this
        // row's message.
        holder.agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptInvitation(msg);
            }
        });
        holder.refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refruseInvitation(msg);
            }
        });
        return convertView;
    }

    /**
     * 同意好友邀请：把对方加为好友(聊天服务的调用会阻塞，放在子线程)
     */
    private void acceptInvitation(final InviteMessage msg) {
        // The dialog cannot be dismissed by an outside touch; it stays until the worker thread
        // reports back.
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("正在同意…");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable() {
            public void run() {
                String error = null;
                try {
                    EMChatManager.getInstance().acceptInvitation(msg.getFrom());
                    // The list item and the DAO change only after the chat call returns without an
                    // exception; on failure the row stays waiting.
                    msg.setStatus(InviteMessage.InviteMesageStatus.AGREED);
                    messgeDao.updateStatus(msg.getFrom(), InviteMessage.InviteMesageStatus.AGREED);
                } catch (EaseMobException e) {
                    error = e.getMessage();
                }
                // Copied into a final local so that the UI-thread runnable can read it.
                final String failure = error;
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        if (failure != null) {
                            ToastManager.getInstance(context).show("同意失败：" + failure);
                        }
                        // Redraws in both cases; on success the row now shows "已同意" and hides the
                        // buttons.
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * 拒绝好友邀请
     */
    public void refruseInvitation(InviteMessage msg) {
        new Thread(new Runnable() {
            public void run() {
                String error = null;
                try {
                    EMChatManager.getInstance().refuseInvitation(msg.getFrom());
                    // The DAO is written only after the chat service has taken the refusal.
                    messgeDao.updateStatus(msg.getFrom(), InviteMessage.InviteMesageStatus.REFUSED);
                } catch (EaseMobException e) {
                    error = e.getMessage();
                }
                final String failure = error;
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (failure != null) {
                            ToastManager.getInstance(context).show("拒绝失败：" + failure);
                            // On failure the message keeps its status, so its buttons remain for
                            // another try.
                            return;
                        }
                        // The in-memory status changes on the UI thread, so the redraw that
                        // follows shows "已拒绝" with the buttons hidden.
                        msg.setStatus(InviteMessage.InviteMesageStatus.REFUSED);
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Holds the row's views once they have been found at inflate time.
     */
    private static class ViewHolder {
        TextView name;
        TextView message;
        Button agree;
        Button refuse;
        TextView status;
    }
}
