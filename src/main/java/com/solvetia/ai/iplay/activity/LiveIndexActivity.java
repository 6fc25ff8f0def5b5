/*
 * Loads the live TV channel list at startup, builds the category and channel tables held in static
 * MyApplication collections, and then opens LiveActivity. Work moves between two handlers.
 * VideoHandler runs the API calls and the table building on a background HandlerThread, and
 * videoResultHandler updates the text view and starts navigation on the main thread. The steps run
 * in a fixed order: request the list, parse and check the response, build the tables, then launch,
 * each triggered by a message from the step before. A back press makes both handlers ignore later
 * messages, shuts the API down and kills the process.
 */
package com.solvetia.ai.iplay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.aitak.jni.AIConfig;
import com.aitak.model.CateChannelResp;
import com.aitak.model.ChannelInfoResp;
import com.aitak.model.TvInfoResp;
import com.aitak.model.UserInfo;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.model.FinishEvent;
import com.solvetia.ai.iplay.model.LiveCateInfo;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.iplay.util.FavoriteChannelUtils;
import com.solvetia.ai.iplay.util.Logger;
import com.solvetia.ai.livetv.R;
import com.blankj.utilcode.util.PhoneUtils;
import com.google.gson.Gson;

import ev.player.LiveActivity;
import ev.player.dialog.LoginDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class LiveIndexActivity extends BaseActivity {
  private TextView mtv_info;
  private HandlerThread handlerThread;
  private VideoHandler videoHandler;
  private Logger logger = Logger.getInstance();
  private Activity mContext;
  private ImageView mImageLoad;
  private AnimationDrawable animationDrawable;
  /**
   * These hold the category list and flat channel list from the last good response. They are
   * assigned on the main thread before MSG_INIT_CHANNELDATA is sent, then read by initChannelData
   * on the background thread.
   */
  private List<CateChannelResp> allLiveTvList = null;
  private List<ChannelInfoResp> channelList = null;
  /**
   * Holds the pbids already turned into a playback entry. It is kept across getPlaybackList calls,
   * so a pbid is listed at most once per activity instance.
   */
  private Set<Integer> playbackIdSet = new HashSet<>();

  /**
   * Server ret_code values are also sent to videoResultHandler as message codes, so these
   * constants and those codes share one number space.
   */
  private final int MSG_GET_CHANNELLIST_START = 1000;
  private final int MSG_GET_CHANNELLIST_SUCCESS = 1001;
  private final int MSG_INIT_TVBUS = 1003;
  private final int MSG_GOTO_PLAY = 1004;
  private final int MSG_SHOW_USER_LOGIN = 1005;
  private final int MSG_INIT_CHANNELDATA = 1006;
  private final int MSG_WRITE_CHANNEL_DATA_FILE = 1007;
  /**
   * Set by onBackPressed. Both handlers check it first and drop every message once it is true, as
   * they also do once the activity is finishing.
   */
  private boolean isExit = false;
  /**
   * Created with no looper during field setup, so it is bound to the main thread and every view
   * update and the launch of LiveActivity happen there.
   */
  private final Handler videoResultHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      logger.i("videoResultHandler what=" + msg.what);
      if (isExit || videoResultHandler == null || videoHandler == null || isFinishing()) {
        return;
      }
      switch (msg.what) {
        // Each of these codes shows its description and opens the login dialog. The dialog is
        // created once and reused, and the isShowing check keeps a repeated message from showing
        // it twice.
        case 10:
        case 50:
        case 231:
        case 105:
        case 106:
        case 215:
        case 216:
        case 202:
        case 203:
        case 204:
        case 205:
        case 206:
        case 207:
        case 208:
        case 209:
        case 211:
        case 212:
        case 213:
          mtv_info.setText(AIConfig.getErrorCodeDes(mContext, msg.what));
          // 登录
          if (loginDialog == null) {
            loginDialog = new LoginDialog(mContext, -1);
          }
          if (!loginDialog.isShowing()) {
            loginDialog.show();
          }
          break;
        case MSG_GET_CHANNELLIST_START:
          mtv_info.setText(getResources().getString(R.string.init));
          break;
        case MSG_GET_CHANNELLIST_SUCCESS:
          // msg.obj is the raw string returned by getLiveTvList, possibly null or empty.
          getChannelList(msg.obj);
          break;
        case MSG_GOTO_PLAY:
          gotoLivePlay();
          break;
        case MSG_SHOW_USER_LOGIN:
          mtv_info.setText(getResources().getString(R.string.logining));
          break;
        // Any other code, such as a non-zero ret_code not listed above, only shows its
        // description.
        default:
          mtv_info.setText(AIConfig.getErrorCodeDes(mContext, msg.what));
          break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.welcome_activity);

    mContext = this;
    initView();
    // The API calls run on this background thread, and message 4 starts the list request as soon
    // as the looper exists.
    handlerThread = new HandlerThread("Video_Handler");
    handlerThread.start();
    videoHandler = new VideoHandler(handlerThread.getLooper());
    videoHandler.sendEmptyMessage(4);
  }

  /**
   * Runs on handlerThread's looper, so the blocking list request and initChannelData stay off the
   * main thread.
   */
  class VideoHandler extends Handler {
    VideoHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      logger.i("videoHandler what=" + msg.what);
      if (isExit || videoHandler == null || isFinishing()) {
        return;
      }

      switch (msg.what) {
        case 0:
        case 1:
        case 2:
          break;
        case MSG_INIT_TVBUS:
          break;
        case MSG_INIT_CHANNELDATA:
          initChannelData();
          break;
        case 3:
          int ret = MyApplication.getInstance().getApi().quit();
          logger.i("videoHandler what=" + msg.what + ", quitResult=" + ret);
          break;
        // Shows the init text first, then makes the blocking request and hands the result to the
        // main thread unchecked; getChannelList handles a null or empty string.
        case 4:
          videoResultHandler.sendEmptyMessage(MSG_GET_CHANNELLIST_START);
          String result = MyApplication.getInstance().getApi().getLiveTvList(1);
          Message message = new Message();
          message.what = MSG_GET_CHANNELLIST_SUCCESS;
          message.obj = result;
          videoResultHandler.sendMessage(message);
          return;
      }
    }
  }

  private void initView() {
    mtv_info = (TextView) findViewById(R.id.text_info);
    mImageLoad = (ImageView) findViewById(R.id.loading_iv2);
    animationDrawable = (AnimationDrawable) mImageLoad.getBackground();
    animationDrawable.start();
  }

  @Override
  protected void onDestroy() {
    if (animationDrawable != null && animationDrawable.isRunning()) {
      animationDrawable.stop();
      animationDrawable = null;
    }
    // Pending background messages are removed before the thread quits, and main-thread ones after,
    // so no queued step runs on a destroyed activity.
    videoHandler.removeCallbacksAndMessages(null);
    handlerThread.quit();
    videoResultHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override
  public boolean deleteFile(String fileName) {
    File file = new File(fileName);
    if (file.isFile() && file.exists()) {
      return file.delete();
    }
    return false;
  }

  private void getChannelList(Object msgObj) {
    logger.i("getChannelList...");
    mtv_info.setText("");
    if (msgObj != null && !TextUtils.isEmpty((String) msgObj)) {
      Message msg = videoHandler.obtainMessage();
      msg.what = MSG_WRITE_CHANNEL_DATA_FILE;
      msg.obj = msgObj;
      videoHandler.sendMessage(msg);
      TvInfoResp tvInfoResp = new Gson().fromJson((String) msgObj, TvInfoResp.class);
      // ret_code arrives as a string. A non-zero value is sent to videoResultHandler as the
      // message code, which shows its description and, for the listed codes, the login dialog.
      int retCode = Integer.parseInt(tvInfoResp.getRet_code());
      if (retCode != 0) {
        videoResultHandler.sendEmptyMessage(retCode);
        return;
      }

      if (tvInfoResp.getData() != null) {
        allLiveTvList = tvInfoResp.getData().getCate_info();
        channelList = tvInfoResp.getData().getTv_info();

        // If either list is null or empty, the code stops here with error 303, so initChannelData
        // can assume both lists have elements.
        if (allLiveTvList == null || allLiveTvList.isEmpty() || channelList == null || channelList.isEmpty()) {
          mtv_info.setText(AIConfig.getErrorCodeDes(mContext, 303));
        } else {
          videoHandler.sendEmptyMessage(MSG_INIT_CHANNELDATA);
        }
      } else {
        mtv_info.setText(AIConfig.getErrorCodeDes(mContext, 303));
      }
    } else {
      mtv_info.setText(AIConfig.getErrorCodeDes(mContext, 303));
    }
  }

  private void writeStringToFile(String content, String filePath) {
    try {
      File file = new File(filePath);
      if (file.exists()) { // 有同名文件，先删除
        deleteFile(filePath);
      }
      logger.i("create file=" + file.createNewFile());

      // println adds a line separator after content. An IOException is printed and not rethrown,
      // so the caller gets no sign of failure.
      PrintStream ps = new PrintStream(new FileOutputStream(file));
      ps.println(content);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs on the background thread and appends to MyApplication.tvListProMap, allChannelInfo,
   * classifyList and channelPassWord. The main thread reaches them only after MSG_GOTO_PLAY, which
   * is sent last.
   */
  private void initChannelData() {
    logger.i("initChannelData...");
    // Orders channels by the upper-cased first letter of dname only. The sort is stable, so "bbc"
    // and "Bravo" keep their server order relative to each other.
    Collections.sort(channelList,
        (channelInfo1, channelInfo2) -> channelInfo1.getDname().substring(0, 1).toUpperCase().compareTo(channelInfo2.getDname().substring(0, 1).toUpperCase()));
    Map<String, LiveChannelInfo> tempChannelMap = new HashMap<>();
    // seq becomes the 1-based position after that sort. Later sorts and the password map rely on
    // it.
    int index = 0;
    for (ChannelInfoResp channelItem : channelList) {
      index++;
      channelItem.setSeq(String.valueOf(index));
      LiveChannelInfo info = new LiveChannelInfo();
      info.setDname(channelItem.getDname());
      info.setAlias(channelItem.getAlias());
      info.setId(channelItem.getId());
      info.setPbid(channelItem.getPbid());
      info.setSeq(channelItem.getSeq());
      info.setIco(channelItem.getIcon());
      info.setEpgurl(channelItem.getEpgurl());
      info.setHd(String.valueOf(channelItem.getHd()));
      info.setClassifyId(channelItem.getClassifyId());
      info.setNote(channelItem.getNote());
      info.setType(channelItem.getType());
      info.setUrl(channelItem.getUrl());
      // Keyed by channel id, so a repeated id keeps the last channel.
      tempChannelMap.put(channelItem.getId(), info);
    }

    for (CateChannelResp cateChannelItem : allLiveTvList) {
      List<LiveChannelInfo> channelInfos = new ArrayList<>();

      if (!cateChannelItem.getList().isEmpty()) {
        for (int i = 0; i < cateChannelItem.getList().size(); i++) {
          if (tempChannelMap.containsKey(cateChannelItem.getList().get(i).getId())) {
            LiveChannelInfo info = tempChannelMap.get(cateChannelItem.getList().get(i).getId());
            // The same LiveChannelInfo object is shared by every category that lists the channel,
            // so its classifyId ends up as the id of the last such category.
            info.setClassifyId(Integer.parseInt(cateChannelItem.getCateid()));
            channelInfos.add(info);
          }
        }
        // Sorts by numeric seq, so "10" comes after "9" and each category keeps the alphabetical
        // order from the first sort.
        Collections.sort(channelInfos, (o1, o2) -> {
          if (Integer.parseInt(o1.getSeq()) < Integer.parseInt(o2.getSeq())) {
            return -1;
          } else if (Integer.parseInt(o1.getSeq()) == Integer.parseInt(o2.getSeq())) {
            return 0;
          }
          return 1;
        });
        // A category with an empty list gets no entry here, so the removal pass below drops it
        // from classifyList.
        MyApplication.tvListProMap.put(Integer.parseInt(cateChannelItem.getCateid()), channelInfos);
      }
    }

    // 获取所有频道信息
    Map<String, LiveChannelInfo> tempAllChannelMap = new HashMap<>();
    // Merges all categories by channel id, so a channel listed in three categories appears once.
    // Only channels listed in some category are included, and allChannelInfo follows HashMap
    // order, not seq.
    for (Integer classifyId : MyApplication.tvListProMap.keySet()) {
      if (!MyApplication.tvListProMap.get(classifyId).isEmpty()) {
        for (LiveChannelInfo item : MyApplication.tvListProMap.get(classifyId)) {
          tempAllChannelMap.put(item.getId(), item);
        }
      }
    }
    for (String keyId : tempAllChannelMap.keySet()) {
      MyApplication.allChannelInfo.add(tempAllChannelMap.get(keyId));
    }
    logger.i("allChannelInfo size=" + MyApplication.allChannelInfo.size());

    // 获取收藏信息
    LiveCateInfo favoriteCateInfo = new LiveCateInfo();
    // 1001, 1002 and 1003 are category ids built locally for favorites, playback and about, not
    // read from the response.
    favoriteCateInfo.setCateid(1001);
    favoriteCateInfo.setClassify(getResources().getString(R.string.favorite_program));
    favoriteCateInfo.setPwd("0");
    MyApplication.classifyList.add(favoriteCateInfo);
    // Must run after allChannelInfo is filled, because favorites are looked up in it.
    getFavoriteChannelList(MyApplication.allChannelInfo);

    // 回看节目信息
    if (!PhoneUtils.isPhone()) {
      LiveCateInfo playbackCateInfo = new LiveCateInfo();
      playbackCateInfo.setCateid(1002);
      playbackCateInfo.setClassify(getResources().getString(R.string.playback_program));
      playbackCateInfo.setPwd("0");
      MyApplication.classifyList.add(playbackCateInfo);
      MyApplication.tvListProMap.put(1002, getPlaybackList(MyApplication.allChannelInfo));
    }

    logger.i("allLiveTvList size=" + allLiveTvList.size());

    for (CateChannelResp cateItem : allLiveTvList) {
      LiveCateInfo cateInfo = new LiveCateInfo();
      cateInfo.setCateid(Integer.parseInt(cateItem.getCateid()));
      cateInfo.setClassify(cateItem.getClassify());
      cateInfo.setPwd(cateItem.getPwd());
      cateInfo.setSeq(cateItem.getSeq());

      // Every channel of a locked category maps its seq to the category password. A channel in two
      // locked categories keeps the later one. A category that had no channels in the map has none
      // to map.
      if (!TextUtils.isEmpty(cateInfo.getPwd()) && !cateInfo.getPwd().equals("0")) {
        // 有加密频道
        List<LiveChannelInfo> channelInfos = MyApplication.tvListProMap.get(cateInfo.getCateid());
        for (int i = 0; channelInfos != null && i < channelInfos.size(); i++) {
          MyApplication.channelPassWord.put(channelInfos.get(i).getSeq(), cateInfo.getPwd());
        }
      }
      MyApplication.classifyList.add(cateInfo);
    }

    // 排序
    Collections.sort(MyApplication.classifyList, (o1, o2) -> Integer.compare(o1.getSeq(), o2.getSeq()));

    for (LiveCateInfo item : MyApplication.classifyList) {
      logger.i("cateInfo=" + item.getSeq() + ",name=" + item.getClassify() + ",id=" + item.getCateid());
    }

    // 关于我们
    LiveCateInfo aboutCateInfo = new LiveCateInfo();
    // Added after the sort, so About is always the last category, and its tvListProMap value is
    // null.
    aboutCateInfo.setCateid(1003);
    aboutCateInfo.setClassify(getResources().getString(R.string.main_about_us));
    aboutCateInfo.setPwd("0");
    MyApplication.classifyList.add(aboutCateInfo);
    MyApplication.tvListProMap.put(1003, null);

    // Read before the removal pass below, so the index counts categories that the pass may still
    // delete.
    if (MyApplication.classifyList.size() > MyApplication.DEFAULT_CLASSIFY_INDEX) {
      MyApplication.ALL_CLASSIFY_ID = MyApplication.classifyList.get(MyApplication.DEFAULT_CLASSIFY_INDEX).getCateid();
    }

    // 删除分类中无频道的分类
    for (Iterator<LiveCateInfo> iterator = MyApplication.classifyList.iterator(); iterator.hasNext(); ) {
      LiveCateInfo cateInfo = iterator.next();
      int classifyId = cateInfo.getCateid();
      // Keeps 1002 and 1003 always, and keeps 1001 whenever it maps to a list, even an empty one.
      // Any other category is removed if it is unmapped, mapped to null or empty.
      if ((classifyId != 1002 && classifyId != 1003 && !MyApplication.tvListProMap.containsKey(classifyId))
          || (classifyId != 1002 && classifyId != 1003 && MyApplication.tvListProMap.get(classifyId) == null) || (classifyId != 1001
          && classifyId != 1002 && classifyId != 1003 && MyApplication.tvListProMap.get(classifyId).isEmpty())) {
        iterator.remove();
      }
    }

    // Posted last, so LiveActivity starts only after every static table is filled.
    videoResultHandler.sendEmptyMessage(MSG_GOTO_PLAY);
  }

  private List<LiveChannelInfo> getPlaybackList(List<LiveChannelInfo> channelInfos) {
    List<LiveChannelInfo> playbackChannelInfos = new ArrayList<>();
    for (LiveChannelInfo item : channelInfos) {
      // Takes only channels with a positive pbid and skips a pbid seen before, so two channels
      // sharing pbid 7 yield one entry.
      if (item.getPbid() > 0 && !playbackIdSet.contains(item.getPbid())) {
        // Makes a copy, so setting classifyId to 1002 leaves the channel's own entry unchanged.
        LiveChannelInfo channelInfo = new LiveChannelInfo();
        channelInfo.setDname(item.getDname());
        channelInfo.setPbid(item.getPbid());
        channelInfo.setAlias(item.getAlias());
        channelInfo.setId(item.getId());
        channelInfo.setSeq(item.getSeq());
        channelInfo.setType(item.getType());
        channelInfo.setEpgurl(item.getEpgurl());
        channelInfo.setHd(item.getHd());
        channelInfo.setIco(item.getIco());
        channelInfo.setIndex(item.getIndex());
        channelInfo.setNote(item.getNote());
        channelInfo.setUrl(item.getStringUrl());
        channelInfo.setClassifyId(1002);
        playbackChannelInfos.add(channelInfo);
        playbackIdSet.add(item.getPbid());
      }
    }
    logger.i("playbackIdSet size =" + playbackIdSet.size());
    return playbackChannelInfos;
  }

  private void getFavoriteChannelList(List<LiveChannelInfo> allChannelInfo) {
    List<LiveChannelInfo> favoriteChannelInfos = new ArrayList<>();
    if (FavoriteChannelUtils.favoriteSet != null && allChannelInfo != null) {
      // Matches by display name, not id. Each name takes the first channel with that dname, and
      // names with no match are skipped.
      for (String name : FavoriteChannelUtils.favoriteSet) {
        for (int i = 0; i < allChannelInfo.size(); i++) {
          if (name.equals(allChannelInfo.get(i).getDname())) {
            favoriteChannelInfos.add(allChannelInfo.get(i));
            break;
          }
        }
      }
    }

    Collections.sort(favoriteChannelInfos, (o1, o2) -> {
      if (Integer.parseInt(o1.getSeq()) < Integer.parseInt(o2.getSeq())) {
        return -1;
      } else if (Integer.parseInt(o1.getSeq()) == Integer.parseInt(o2.getSeq())) {
        return 0;
      }
      return 1;
    });

    // Always stores a list, possibly empty, so the removal pass keeps 1001 even without favorites.
    MyApplication.tvListProMap.put(1001, favoriteChannelInfos);
    logger.i("favorite size=" + favoriteChannelInfos.size());
  }

  private void gotoLivePlay() {
    // Starts LiveActivity in a new task and finishes this one, so going back from the player does
    // not return here.
    if (!isExit && MyApplication.tvListProMap != null) {
      logger.i("isPhone=" + PhoneUtils.isPhone());
      Intent intent = new Intent();
      intent.setClass(mContext, LiveActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
      finish();
    }
  }

  private boolean isHasVodServer() {
    UserInfo userInfo = MyApplication.getInstance().getUserInfo();
    if (userInfo == null) {
      return false;
    }
    // True only when user info exists and its svctype is 1.
    return userInfo.getSvctype() == 1;
  }

  @Override
  public void onBackPressed() {
    isExit = true;
    exit();
  }

  protected void exit() {
    // Shuts down TVBus and the API, waits 500 ms on the calling thread, then posts FinishEvent
    // before killing the process. Nothing after killProcess runs.
    MyApplication.getInstance().unInitTVBus();
    MyApplication.getInstance().getApi().quit();
    try {
      Thread.sleep(500);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    EventBus.getDefault().post(new FinishEvent());
    android.os.Process.killProcess(android.os.Process.myPid());
  }
}
