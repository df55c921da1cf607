/*
 * Loads the student's profile as the signed-in user sees it and fills StudentInfoActivity's
 * header, detail fields and follow controls. The viewer's id is sent with the student's, and the
 * reply's followInfoOfUserIDLocal map decides the follow button label and whether the send-message
 * button shows. On success onPostExecute sets the avatar, the labelled nickname, the signature and
 * the counters, and turns the sex code and grade into text. On failure it toasts the server's
 * error text. It also stores the avatar URL and the nickname on the activity, where its avatar and
 * chat clicks read them.
 */
package com.talrorel.teacher.vender.user;

import android.os.AsyncTask;
import android.view.View;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.GradeUtil;
import com.talrorel.teacher.vender.common.JsonParser;
import com.talrorel.teacher.vender.common.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

final class PersonalInfoTask extends AsyncTask<String, Object, Object> {
	final StudentInfoActivity activity;
	PersonalInfoTask(StudentInfoActivity activity){
		this.activity = activity;
	}

    @Override
    protected final Object doInBackground(String[] params) {
        return loadPersonalInfo();
    }

    @Override
    protected final void onPostExecute(Object result) {
        final Map resultMap = (Map) result;
        super.onPostExecute(resultMap);
        activity.dismissProgressDialog();
        String errorCode = resultMap.get("errorCode") + "";
        if ("0".equals(errorCode)) {
            Map user = (Map) resultMap.get("results");
            ImageLoader.getInstance().displayImage(user.get("avatar") + "", activity.headImage);
            // Kept so a tap on the head image can open it full screen in ImagePagerActivity.
            activity.avatarUrl = user.get("avatar") + "";
            activity.usernameText.setText("昵称：" + StringUtil.toStringOrEmpty(user.get("nicknameLocal") + ""));
            // Kept as the title of the chat conversation that the send button opens.
            activity.nickname = user.get("nicknameLocal") + "";
            activity.signText.setText("个性签名:" + StringUtil.toStringOrEmpty(user.get("feeling") + ""));
            // Student number, counters, study time, rank, city, school and grade come from this
            // nested map, not from the top-level user map.
            Map genre = (Map) user.get("genreLocalModel");
            activity.studentNoText.setText("学号:" + StringUtil.toStringOrEmpty(genre.get("studentNO") + ""));
            activity.fansCountText.setText(StringUtil.toStringOrEmpty(genre.get("fansCount") + ""));
            activity.followCountText.setText(StringUtil.toStringOrEmpty(genre.get("followCount") + ""));
            activity.studyTimeText.setText("" + StringUtil.toStringOrEmpty(genre.get("studyTotalLocal")));
            activity.rateText.setText(StringUtil.toStringOrEmpty(genre.get("rateRank")) + "%");
            // Starts at 0, so a missing or non-numeric sex value such as "null" falls through to
            // the unknown label. A value of 1 gives the male label and 2 the female label.
            int sex = 0;
            try {
                sex = Integer.parseInt(user.get("sex") + "");
            } catch (NumberFormatException e) {
            }
            if (sex == 1) {
                activity.genderText.setText("男");
            } else if (sex == 2) {
                activity.genderText.setText("女");
            } else {
                activity.genderText.setText("未知");
            }
            activity.ageText.setText(StringUtil.toStringOrEmpty(user.get("birthday") + ""));
            activity.cityText.setText(StringUtil.toStringOrEmpty(genre.get("currentAreaIDLocalName") + ""));
            activity.schoolText.setText(StringUtil.toStringOrEmpty(genre.get("schoolIDLocalName") + ""));
            // If the grade code is not an integer, the subject text keeps its old value and the
            // rest of the update still runs.
            try {
                activity.subjectText.setText(GradeUtil.getGradeName(Integer.parseInt(genre.get("studentClass") + "")));
            }catch (Exception e){
            }
            activity.likesText.setText(StringUtil.toStringOrEmpty(user.get("feeling") + ""));
            Map followInfoOfUserIDLocalModel = (Map) user.get("followInfoOfUserIDLocal");
            // followType 2: mutual follow, 1: following
            if(Integer.parseInt(followInfoOfUserIDLocalModel.get("followType") + "") == 2 || Integer.parseInt(followInfoOfUserIDLocalModel.get("followType") + "") == 1) {
                // Chat is offered only on a mutual follow. A one-way follow hides the send button
                // but still offers to unfollow.
                if(Integer.parseInt(followInfoOfUserIDLocalModel.get("followType") + "") == 2)
                activity.findViewById(R.id.info_send_btn).setVisibility(View.VISIBLE);
                else
                activity.findViewById(R.id.info_send_btn).setVisibility(View.GONE);

                activity.setRightButton("取消关注",activity);
            }else{
                // Any other followType, such as 0, counts as not following: the button offers to
                // follow and the send button is hidden.
                activity.findViewById(R.id.info_send_btn).setVisibility(View.GONE);

                activity.setRightButton("关注",activity);
            }
        } else {
            activity.showToast(resultMap.get("errorStr") + "");
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        activity.showProgressDialog();
    }

    private Map<String, Object> loadPersonalInfo(){
        Map<String, Object> pairs = new HashMap<String, Object>();
        pairs.put("id", activity.studentId);
        // The viewer's own id, so the follow info in the reply describes the viewer's relation to
        // this student.
        pairs.put("followinfoofuserid", UserSessionManager.getInstance().getSession().getVendorUserId());
        Map dataMap;
        try {
            dataMap = JsonParser.requestByMode(ApiConfig.baseUrl + "user/detail",
                    1, pairs);
        } catch (ApiException e) {
            dataMap = ErrorResults.buildErrorMap(e.getMessage());
        }
        return dataMap;
    }
}
