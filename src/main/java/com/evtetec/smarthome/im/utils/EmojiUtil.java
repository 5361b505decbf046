/*
 * Maps bracketed text tokens such as "[微笑]" to drawable ids, and turns chat text into spannable
 * strings that show those tokens as images. A lazily created singleton fills the token map once,
 * in insertion order. It then slices the keys into fixed-size pages for an emoji picker, and each
 * page ends with a delete marker. addEmoji renders one known token. getSpannableString scans free
 * text with a bracket regex and replaces each known token through recursive calls to replaceImage.
 * Both rendering paths read the shared map and need the singleton to be initialised first, which
 * getInstace guarantees.
 */
package com.evtetec.smarthome.im.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import com.evtetec.smarthome.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil {

    /**
     * volatile, so a thread that sees a non-null instance also sees the maps that initData filled
     * before the assignment.
     */
    private static volatile EmojiUtil mEmojiUtil;
    /**
     * Key is the full bracketed token and value is a drawable id; LinkedHashMap keeps insertion
     * order, which fixes the picker order, and several keys share one drawable.
     */
    public LinkedHashMap<String, Integer> mEmojis = new LinkedHashMap<>();
    /**
     * One list per picker page: pageSize keys, padded with empty strings, then EMOJI_DELETE_NAME,
     * so every page holds pageSize + 1 entries.
     */
    public List<List<String>> mEmojiPageList = new ArrayList<List<String>>();
    /**
     * Placeholder for the delete cell in each page; it is never a key of mEmojis, so lookups for
     * it find nothing.
     */
    public final static String EMOJI_DELETE_NAME = "EMOJI_DELETE_NAME";

    /**
     * Double-checked locking: the instance is fully built and initData has run before it is
     * published to mEmojiUtil, so no caller sees half-filled maps.
     */
    public static EmojiUtil getInstace() {
        if (null == mEmojiUtil) {
            synchronized (EmojiUtil.class) {
                if (null == mEmojiUtil) {
                    EmojiUtil util = new EmojiUtil();
                    util.initData();
                    mEmojiUtil = util;
                }
            }
        }
        return mEmojiUtil;
    }

    /**
     * Page length used for slicing; the page count below uses the literal 20, so both must change
     * together.
     */
    private int pageSize = 20;

    private EmojiUtil() {

    }

    private void initData() {
        mEmojis.put("[呲牙]", R.drawable.emoji_001);
        mEmojis.put("[调皮]", R.drawable.emoji_002);
        mEmojis.put("[流汗]", R.drawable.emoji_003);
        mEmojis.put("[偷笑]", R.drawable.emoji_004);
        mEmojis.put("[再见]", R.drawable.emoji_005);
        mEmojis.put("[敲打]", R.drawable.emoji_006);
        mEmojis.put("[擦汗]", R.drawable.emoji_007);
        mEmojis.put("[猪头]", R.drawable.emoji_008);
        mEmojis.put("[玫瑰]", R.drawable.emoji_009);
        mEmojis.put("[流泪]", R.drawable.emoji_010);
        mEmojis.put("[大哭]", R.drawable.emoji_011);
        mEmojis.put("[嘘]", R.drawable.emoji_012);
        mEmojis.put("[酷]", R.drawable.emoji_013);
        mEmojis.put("[抓狂]", R.drawable.emoji_014);
        mEmojis.put("[折磨]", R.drawable.emoji_014);
        mEmojis.put("[委屈]", R.drawable.emoji_015);
        mEmojis.put("[便便]", R.drawable.emoji_016);
        mEmojis.put("[炸弹]", R.drawable.emoji_017);
        mEmojis.put("[菜刀]", R.drawable.emoji_018);
        mEmojis.put("[可爱]", R.drawable.emoji_019);
        mEmojis.put("[色]", R.drawable.emoji_020);
        mEmojis.put("[害羞]", R.drawable.emoji_021);
        mEmojis.put("[得意]", R.drawable.emoji_022);
        mEmojis.put("[吐]", R.drawable.emoji_023);
        mEmojis.put("[微笑]", R.drawable.emoji_024);
        mEmojis.put("[发怒]", R.drawable.emoji_025);
        mEmojis.put("[尴尬]", R.drawable.emoji_026);
        mEmojis.put("[惊恐]", R.drawable.emoji_027);
        mEmojis.put("[冷汗]", R.drawable.emoji_028);
        mEmojis.put("[爱心]", R.drawable.emoji_029);
        mEmojis.put("[示爱]", R.drawable.emoji_030);
        mEmojis.put("[白眼]", R.drawable.emoji_031);
        mEmojis.put("[傲慢]", R.drawable.emoji_032);
        mEmojis.put("[难过]", R.drawable.emoji_033);
        mEmojis.put("[惊讶]", R.drawable.emoji_034);
        mEmojis.put("[疑问]", R.drawable.emoji_035);
        mEmojis.put("[睡]", R.drawable.emoji_036);
        mEmojis.put("[亲亲]", R.drawable.emoji_037);
        mEmojis.put("[憨笑]", R.drawable.emoji_038);
        mEmojis.put("[爱情]", R.drawable.emoji_039);
        mEmojis.put("[衰]", R.drawable.emoji_040);
        mEmojis.put("[撇嘴]", R.drawable.emoji_041);
        mEmojis.put("[阴险]", R.drawable.emoji_042);
        mEmojis.put("[奋斗]", R.drawable.emoji_043);
        mEmojis.put("[发呆]", R.drawable.emoji_044);
        mEmojis.put("[右哼哼]", R.drawable.emoji_045);
        mEmojis.put("[拥抱]", R.drawable.emoji_046);
        mEmojis.put("[坏笑]", R.drawable.emoji_047);
        mEmojis.put("[飞吻]", R.drawable.emoji_048);
        mEmojis.put("[鄙视]", R.drawable.emoji_049);
        mEmojis.put("[晕]", R.drawable.emoji_050);
        mEmojis.put("[大兵]", R.drawable.emoji_051);
        mEmojis.put("[可怜]", R.drawable.emoji_052);
        mEmojis.put("[强]", R.drawable.emoji_053);
        mEmojis.put("[弱]", R.drawable.emoji_054);
        mEmojis.put("[握手]", R.drawable.emoji_055);
        mEmojis.put("[胜利]", R.drawable.emoji_056);
        mEmojis.put("[抱拳]", R.drawable.emoji_057);
        mEmojis.put("[饭]", R.drawable.emoji_059);
        mEmojis.put("[蛋糕]", R.drawable.emoji_060);
        mEmojis.put("[西瓜]", R.drawable.emoji_061);
        mEmojis.put("[凋谢]", R.drawable.emoji_061);
        mEmojis.put("[啤酒]", R.drawable.emoji_062);
        mEmojis.put("[瓢虫]", R.drawable.emoji_063);
        mEmojis.put("[勾引]", R.drawable.emoji_064);
        mEmojis.put("[OK]", R.drawable.emoji_065);
        mEmojis.put("[爱你]", R.drawable.emoji_066);
        mEmojis.put("[咖啡]", R.drawable.emoji_067);
        mEmojis.put("[月亮]", R.drawable.emoji_068);
        mEmojis.put("[刀]", R.drawable.emoji_069);
        mEmojis.put("[发抖]", R.drawable.emoji_070);
        mEmojis.put("[差劲]", R.drawable.emoji_071);
        mEmojis.put("[拳头]", R.drawable.emoji_072);
        mEmojis.put("[心碎]", R.drawable.emoji_073);
        mEmojis.put("[太阳]", R.drawable.emoji_074);
        mEmojis.put("[礼物]", R.drawable.emoji_075);
        mEmojis.put("[足球]", R.drawable.emoji_076);
        mEmojis.put("[骷髅]", R.drawable.emoji_077);
        mEmojis.put("[挥手]", R.drawable.emoji_078);
        mEmojis.put("[闪电]", R.drawable.emoji_079);
        mEmojis.put("[饥饿]", R.drawable.emoji_080);
        mEmojis.put("[困]", R.drawable.emoji_081);
        mEmojis.put("[咒骂]", R.drawable.emoji_082);
        mEmojis.put("[抠鼻]", R.drawable.emoji_084);
        mEmojis.put("[鼓掌]", R.drawable.emoji_085);
        mEmojis.put("[糗大了]", R.drawable.emoji_086);
        mEmojis.put("[左哼哼]", R.drawable.emoji_087);
        mEmojis.put("[哈欠]", R.drawable.emoji_088);
        mEmojis.put("[快哭了]", R.drawable.emoji_089);
        mEmojis.put("[吓]", R.drawable.emoji_090);
        mEmojis.put("[篮球]", R.drawable.emoji_091);
        mEmojis.put("[乒乓]", R.drawable.emoji_092);
        mEmojis.put("[NO]", R.drawable.emoji_093);
        mEmojis.put("[跳跳]", R.drawable.emoji_094);
        mEmojis.put("[怄火]", R.drawable.emoji_095);
        mEmojis.put("[转圈]", R.drawable.emoji_096);
        mEmojis.put("[磕头]", R.drawable.emoji_097);
        mEmojis.put("[回头]", R.drawable.emoji_098);
        mEmojis.put("[跳绳]", R.drawable.emoji_099);
        mEmojis.put("[激动]", R.drawable.emoji_100);
        mEmojis.put("[街舞]", R.drawable.emoji_101);
        mEmojis.put("[献吻]", R.drawable.emoji_102);
        mEmojis.put("[左太极]", R.drawable.emoji_103);
        mEmojis.put("[右太极]", R.drawable.emoji_104);
        mEmojis.put("[闭嘴]", R.drawable.emoji_105);
        mEmojis.put("[双喜]", R.drawable.emoji_107);
        mEmojis.put("[鞭炮]", R.drawable.emoji_108);
        mEmojis.put("[灯笼]", R.drawable.emoji_109);
        mEmojis.put("[发财]", R.drawable.emoji_110);
        mEmojis.put("[K歌]", R.drawable.emoji_111);
        mEmojis.put("[购物]", R.drawable.emoji_112);
        mEmojis.put("[飞机]", R.drawable.emoji_112);
        mEmojis.put("[邮件]", R.drawable.emoji_113);
        mEmojis.put("[帅]", R.drawable.emoji_114);
        mEmojis.put("[喝彩]", R.drawable.emoji_115);
        mEmojis.put("[祈祷]", R.drawable.emoji_116);
        mEmojis.put("[爆筋]", R.drawable.emoji_117);
        mEmojis.put("[棒棒糖]", R.drawable.emoji_118);
        mEmojis.put("[喝奶]", R.drawable.emoji_119);
        mEmojis.put("[下面]", R.drawable.emoji_120);
        mEmojis.put("[香蕉]", R.drawable.emoji_121);
        mEmojis.put("[开车]", R.drawable.emoji_123);
        mEmojis.put("[左车头]", R.drawable.emoji_124);
        mEmojis.put("[车厢]", R.drawable.emoji_125);
        mEmojis.put("[右车头]", R.drawable.emoji_126);
        mEmojis.put("[多云]", R.drawable.emoji_127);
        mEmojis.put("[下雨]", R.drawable.emoji_128);
        mEmojis.put("[钞票]", R.drawable.emoji_129);
        mEmojis.put("[熊猫]", R.drawable.emoji_130);
        mEmojis.put("[灯泡]", R.drawable.emoji_131);
        mEmojis.put("[风车]", R.drawable.emoji_132);
        mEmojis.put("[闹钟]", R.drawable.emoji_133);
        mEmojis.put("[打伞]", R.drawable.emoji_134);
        mEmojis.put("[彩球]", R.drawable.emoji_135);
        mEmojis.put("[钻戒]", R.drawable.emoji_136);
        mEmojis.put("[沙发]", R.drawable.emoji_137);
        mEmojis.put("[纸巾]", R.drawable.emoji_138);
        mEmojis.put("[药]", R.drawable.emoji_139);
        mEmojis.put("[手枪]", R.drawable.emoji_140);
        mEmojis.put("[青蛙]", R.drawable.emoji_141);

        // Ceiling division of entries by 20: the 140 keys above give exactly 7 pages, while 45
        // keys would give 45 / 20 + 1 = 3.
        int pageCount;
        if (mEmojis.size() % 20 == 0) {
            pageCount = mEmojis.size() / 20;
        } else {
            pageCount = mEmojis.size() / 20 + 1;
        }

        for (int iPage = 0; iPage < pageCount; iPage++) {
            // Page iPage covers map positions [iPage * 20, iPage * 20 + 20), clipped to the map
            // size on the last page.
            int startIndex = iPage * pageSize;
            int endIndex = startIndex + pageSize;

            if (endIndex > mEmojis.size()) {
                endIndex = mEmojis.size();
            }

            List<String> list = new ArrayList<>();
            int mapNum = 0;
            // LinkedHashMap has no index access, so each page walks the entries from the start and
            // counts positions until it reaches startIndex.
            for (Map.Entry<String, Integer> entry : mEmojis.entrySet()) {
                if (mapNum >= startIndex) {
                    list.add(entry.getKey());
                    // Stops once the last index of this page has been added, so later entries are
                    // not walked.
                    if (mapNum == endIndex - 1) {
                        break;
                    }
                }
                mapNum++;
            }

            // Only a partial last page needs padding; with 45 keys, page 3 would get 5 keys and 15
            // empty strings, giving blank cells.
            if (list.size() < pageSize) {
                for (int i = list.size(); i < pageSize; i++) {
                    String str = new String();
                    list.add(str);
                }
            }

            // After padding the list always holds exactly pageSize entries, so the delete marker
            // lands at index 20 of every page.
            if (list.size() == pageSize) {
                list.add(EMOJI_DELETE_NAME);
            }

            mEmojiPageList.add(list);
        }
    }


    /**
     * Expects s to be exactly one key of mEmojis and returns null for null or empty input; the
     * image span covers all of s, so the token shows as a single picture.
     */
    public SpannableString addEmoji(Context context, String s) {
        SpannableString spannableString = null;
        if (TextUtils.isEmpty(s)) {
            return spannableString;
        }

        int iconId = mEmojis.get(s);
        Drawable emoji = context.getResources().getDrawable(iconId);
        // Bounds are in raw pixels, giving a 45 by 45 pixel image whatever the screen density.
        emoji.setBounds(0, 0, 45, 45);
        ImageSpan span = new ImageSpan(emoji);
        spannableString = new SpannableString(s);
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the token outside the image span.
        spannableString.setSpan(span, 0, s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * Sets a span on the first known token that starts at or after start, then recurses from that
     * token's end to handle the rest. Each recursive call builds a new matcher that scans from the
     * beginning of the string, so recursion depth grows by one per emoji.
     */
    private void replaceImage(Context context, SpannableString spannableString,
                              Pattern patten, int start) throws Exception {

        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();

            // Matches before start were handled by an outer call; skipping them stops the same
            // token from getting a second span.
            if (matcher.start() < start) {
                continue;
            }

            Integer value = mEmojis.get(key);
            // Bracketed text that is not a known token, such as "[abc]", stays plain text and
            // scanning moves on.
            if (value == null || value == 0) {
                continue;
            }
            ImageSpan span = new ImageSpan(context, value);

            // For "[微笑]hi[酷]", the first token spans 0 to 4; the recursive call from 4 skips it
            // and sets 6 to 9, and because 9 equals the length, recursion stops there.
            int end = matcher.start() + key.length();
            spannableString.setSpan(span, matcher.start(), end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (end < spannableString.length()) {
                replaceImage(context, spannableString, patten, end);
            }
            // The recursive call has already covered the rest of the string, so this matcher stops
            // here.
            break;
        }
    }

    public SpannableString getSpannableString(Context context,String str){
        SpannableString spannableString = new SpannableString(str);
        // Matches "[" followed by one or more characters other than "]" and then "]"; the pattern
        // is compiled again on every call.
        Pattern patten = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
        try {
            replaceImage(context, spannableString, patten, 0);
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }

}
