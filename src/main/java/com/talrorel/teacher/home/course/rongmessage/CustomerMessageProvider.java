/*
 * Draws CustomerMessage items in the Rong chat view and handles taps on them. newView inflates a
 * row and stores its child views in a MessageViewHolder tag. bindView reads that tag, clears the
 * views, then fills them according to the message type string: material, simple FAQ, notice or
 * quiz. onItemClick uses the same type string to open the matching detail screen, passing ids
 * parsed from the message. The SIMPLE messages sent by ChooseSimpleActivity carry the FAQ id as
 * their message id, which the FAQ branch here parses.
 */
package com.talrorel.teacher.home.course.rongmessage;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrorel.api.common.response.ClassNoticeInfo;
import com.talrorel.api.common.response.QuestionListItem;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.home.aids.faq.FAQDetailActivity;
import com.talrorel.teacher.home.course.ClassMaterialActivity;
import com.talrorel.teacher.home.course.ClassNoticeDetailActivity;
import com.talrorel.teacher.home.course.QuizDetailActivity;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Registered for CustomerMessage content, with the send progress indicator turned off for these
 * rows.
 */
@ProviderTag(messageContent = CustomerMessage.class, showProgress = false)
public final class CustomerMessageProvider extends IContainerItemProvider.MessageProvider {

    /**
     * The views come from newView's tag, so the row must have been made by this provider. Types
     * are matched by comparing msgType with each MessageType's toString, and onItemClick repeats
     * the same comparisons.
     */
    @Override
    public final void bindView(View v, int i, MessageContent messageContent, UIMessage uiMessage) {
        CustomerMessage customerMessage = (CustomerMessage) messageContent;
        MessageViewHolder messageViewHolder = (MessageViewHolder) v.getTag();
        // A blank or unknown type binds nothing; the recycled views are cleared first.
        messageViewHolder.thumbView.setImageDrawable(null);
        messageViewHolder.typeIcon.setImageDrawable(null);
        messageViewHolder.titleView.setText("");
        messageViewHolder.contentView.setText("");
        messageViewHolder.statusView.setVisibility(View.GONE);
        if (!StringUtils.isBlank(customerMessage.getMsgType())) {
            // Material: the icon is chosen from the file's MIME type, and the content line shows
            // the formatted file size instead of text.
            if (customerMessage.getMsgType().equals(CustomerMessage.MessageType.MATERIAL.toString())) {
                messageViewHolder.container.setBackgroundResource(R.drawable.bg_material_message);
                //绑定数据
                messageViewHolder.thumbView.setImageResource(CommonUtils.getFileIconRes(customerMessage.getMimeType()));
                messageViewHolder.typeIcon.setImageResource(R.drawable.label_ziliao);
                messageViewHolder.titleView.setText(customerMessage.getMsgTitle());
                messageViewHolder.contentView.setText(CommonUtils.formatFileSize(customerMessage.getSize()));
                messageViewHolder.statusView.setVisibility(View.GONE);
            } else if (customerMessage.getMsgType().equals(CustomerMessage.MessageType.SIMPLE.toString())) {
                messageViewHolder.container.setBackgroundResource(R.drawable.bg_simple_message);
                //绑定数据
                messageViewHolder.thumbView.setImageResource(R.drawable.icon_dianti);
                messageViewHolder.typeIcon.setImageResource(R.drawable.label_dianti);
                // A blank FAQ title falls back to the no_title_simple string.
                messageViewHolder.titleView.setText(StringUtils.isBlank(customerMessage.getMsgTitle()) ? v.getContext().getString(R.string.no_title_simple) : customerMessage.getMsgTitle());
                messageViewHolder.contentView.setText("");
                messageViewHolder.statusView.setVisibility(View.GONE);
            } else if (customerMessage.getMsgType().equals(CustomerMessage.MessageType.NOTICE.toString())) {
                messageViewHolder.container.setBackgroundResource(R.drawable.bg_notice_message);
                //绑定数据
                messageViewHolder.thumbView.setImageResource(R.drawable.icon_gonggao);
                messageViewHolder.typeIcon.setImageResource(R.drawable.label_gonggao);
                messageViewHolder.titleView.setText(customerMessage.getMsgTitle());
                messageViewHolder.contentView.setText(customerMessage.getContent());
                messageViewHolder.statusView.setVisibility(View.GONE);
            } else if (customerMessage.getMsgType().equals(CustomerMessage.MessageType.QUIZ.toString())) {
                // Quiz rows have two looks, chosen by status. Only RESOLVE shows the status label,
                // with the resolved background and icons; any other status uses the plain quiz
                // style. The status must be present, since equals is called on it.
                if (customerMessage.getStatus().equals(CustomerMessage.MessageAction.RESOLVE.toString())) {
                    messageViewHolder.container.setBackgroundResource(R.drawable.bg_quiz_message_resolve);
                    //绑定数据
                    messageViewHolder.thumbView.setImageResource(R.drawable.icon_tiwen_resolve);
                    messageViewHolder.typeIcon.setImageResource(R.drawable.label_tiwen_resolve);
                    // A blank title falls back to picture_quiz, and blank content shows as empty
                    // text.
                    messageViewHolder.titleView.setText(StringUtils.isBlank(customerMessage.getMsgTitle()) ? v.getContext().getString(R.string.picture_quiz) : customerMessage.getMsgTitle());
                    messageViewHolder.contentView.setText(StringUtils.isBlank(customerMessage.getContent()) ? "" : customerMessage.getContent());
                    messageViewHolder.statusView.setVisibility(View.VISIBLE);
                    messageViewHolder.statusView.setText(R.string.status_resolve);
                } else {
                    messageViewHolder.container.setBackgroundResource(R.drawable.bg_quiz_message);
                    //绑定数据
                    messageViewHolder.thumbView.setImageResource(R.drawable.icon_tiwen);
                    messageViewHolder.typeIcon.setImageResource(R.drawable.label_tiwen);
                    messageViewHolder.titleView.setText(StringUtils.isBlank(customerMessage.getMsgTitle()) ? v.getContext().getString(R.string.picture_quiz) : customerMessage.getMsgTitle());
                    messageViewHolder.contentView.setText(StringUtils.isBlank(customerMessage.getContent()) ? "" : customerMessage.getContent());
                    messageViewHolder.statusView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public final Spannable getContentSummary(MessageContent messageContent) {
        // No summary text is given for these messages.
        return null;
    }

    /**
     * Each branch starts an activity from the clicked view's context. Ids held as text go through
     * Integer.valueOf, so they must be numeric; a non-numeric value throws NumberFormatException.
     */
    @Override
    public final void onItemClick(View v, int i, MessageContent messageContent, UIMessage uiMessage) {
        CustomerMessage customerMessage = (CustomerMessage) messageContent;
        if (!StringUtils.isBlank(customerMessage.getMsgType())) {
            if (customerMessage.getMsgType().equals(CustomerMessage.MessageType.MATERIAL.toString())) {
                // Material messages open only when this side sent them; a tap on a received one
                // does nothing. The conversation target id becomes the "id" extra for
                // ClassMaterialActivity.
                if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
                    Intent intent = new Intent(v.getContext(), ClassMaterialActivity.class);
                    intent.putExtra("id", Integer.valueOf(uiMessage.getMessage().getTargetId()));
                    v.getContext().startActivity(intent);
                }
            } else if (customerMessage.getMsgType().equals(CustomerMessage.MessageType.SIMPLE.toString())) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), FAQDetailActivity.class);
                // The FAQ id comes from the message id set by ChooseSimpleActivity's
                // SendMessageTask; "from" is fixed at 1.
                intent.putExtra("id", Integer.valueOf(customerMessage.getMsgId()));
                intent.putExtra("from", 1);
                v.getContext().startActivity(intent);
            } else if (customerMessage.getMsgType().equals(CustomerMessage.MessageType.NOTICE.toString())) {
                // The notice detail is rebuilt from fields carried in the message rather than
                // fetched. Id and time are parsed only when not blank, and time is read as epoch
                // milliseconds.
                ClassNoticeInfo classNoticeInfo = new ClassNoticeInfo();
                if (!StringUtils.isBlank(customerMessage.getMsgId())) {
                    classNoticeInfo.setId(Integer.valueOf(customerMessage.getMsgId()));
                }
                if (!StringUtils.isBlank(customerMessage.getTime())) {
                    classNoticeInfo.setInsrtTmstmp(new Date(Long.valueOf(customerMessage.getTime())));
                }
                classNoticeInfo.setTitle(customerMessage.getMsgTitle());
                classNoticeInfo.setCntnt(customerMessage.getContent());
                classNoticeInfo.setNicknm(customerMessage.getCommitter());
                Intent intent = new Intent();
                intent.setClass(v.getContext(), ClassNoticeDetailActivity.class);
                intent.putExtra("notice", classNoticeInfo);
                v.getContext().startActivity(intent);
            } else if (customerMessage.getMsgType().equals(CustomerMessage.MessageType.QUIZ.toString())) {
                // The quiz detail gets a minimal question, holding only the id and status from the
                // message, plus the conversation target id as an int.
                QuestionListItem questionListItem = new QuestionListItem();
                questionListItem.setId(Integer.valueOf(customerMessage.getMsgId()));
                questionListItem.setStatus(customerMessage.getStatus());
                Intent intent = new Intent();
                intent.setClass(v.getContext(), QuizDetailActivity.class);
                intent.putExtra("question", questionListItem);
                intent.putExtra("id",Integer.valueOf(uiMessage.getTargetId()).intValue());
                v.getContext().startActivity(intent);
            }
        }
    }

    @Override
    public final void onItemLongClick(View v, int i, MessageContent messageContent, UIMessage uiMessage) {

    }

    @Override
    public final View newView(Context context, ViewGroup viewGroup) {
        // Inflated without a parent. The holder is stored as the view's tag for bindView to reuse.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_customer_message, null);
        MessageViewHolder messageViewHolder = new MessageViewHolder();
        messageViewHolder.container = (RelativeLayout) v.findViewById(R.id.rl_message);
        messageViewHolder.thumbView = (ImageView) v.findViewById(R.id.iv_thumb);
        messageViewHolder.titleView = (TextView) v.findViewById(R.id.tv_title);
        messageViewHolder.typeIcon = (ImageView) v.findViewById(R.id.iv_type);
        messageViewHolder.contentView = (TextView) v.findViewById(R.id.tv_content);
        messageViewHolder.statusView = (TextView) v.findViewById(R.id.tv_status);
        v.setTag(messageViewHolder);
        return v;
    }

    /**
     * Child views of one message row, looked up once in newView.
     */
    final class MessageViewHolder {
        RelativeLayout container;
        ImageView thumbView;
        TextView titleView;
        ImageView typeIcon;
        TextView contentView;
        TextView statusView;
    }
}
