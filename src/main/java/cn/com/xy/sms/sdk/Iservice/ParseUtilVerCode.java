/*
 * Extracts a verification code, its keyword type and a sender signature from an SMS text, and can
 * also return only the signature. getVerCode normalizes the text with filter, rejects empty or
 * over-long input, and then tries several stages in turn: getSpecail, a strict keyword-then-code
 * match, codePa1 (keyword before code) and codePa2 (code before keyword). If all of these fail it
 * tries getForeignCode. The first element of each stage's result is the message with the code and
 * keyword removed, and getCorp then reads the signature from the 【】 tags at its start or end. All
 * patterns are static and compiled once.
 */
package cn.com.xy.sms.sdk.Iservice;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseUtilVerCode{
	private static final Pattern doubleLeftBracket 		= Pattern.compile("【【+");
	private static final Pattern doubleRightBracket 	= Pattern.compile("】】+");
	/**
	 * Collapses a run of colons or spaces to its first character, so "：： " becomes "：".
	 */
	private static final Pattern repeatedColons 		= Pattern.compile("([:： ])[:： ]+");
	/**
	 * A bracketed segment that contains punctuation and follows a punctuation-led run is replaced
	 * by that run plus a colon.
	 */
	private static final Pattern bracketSegment			= Pattern.compile("([,，。；！!;\\?？][^【,，。；！!;\\?？]*)【(?=[^】]*[,，。；！!;\\?？])[^】]+】");
	/**
	 * Matches a page marker such as "(1/2)"; filter removes only the first one.
	 */
	private static final Pattern pageMarker				= Pattern.compile("[\\(（【]第?\\d/\\d[页章节条]?[\\)）】]");
	private static final Pattern warningPhrases			= Pattern.compile("(?:【[^】]*?)?(?:(?:(?:安全|温馨|再次)?(?:提[醒示]|警告|请?注意)[,，：: ])?(?:[请切]勿[\\u4e00-\\u9fa5]*(?:告[诉之知]他人|[透泄][露密]|任何人|转发|输入|框中|提供给?他人)|\\d{1,3}(?:分钟?|小?时)之?内有效|\\d{1,3}(?:分钟?|小?时)之?后失效|注意保密))(?:[^【]*?】)?|(?:【[^】]*?)?[\\u4e00-\\u9fa5]*不会向[你您]索取[\\u4e00-\\u9fa5]*(?:[^【]*?】)?");
	/**
	 * The $ anchor allows at most one match, so one trailing character is removed: "abc。。" becomes
	 * "abc。".
	 */
	private static final Pattern trailingPunctuation	= Pattern.compile("[.。！？!?\\s,，；;\"“”\\-'#]$");
	private static final Pattern NUM					= Pattern.compile("[0-9\\-]+");
	private static final Pattern ENG					= Pattern.compile("[a-z]+", Pattern.CASE_INSENSITIVE);
	/**
	 * Shared and only read, so a null extend map behaves as if no flags were set.
	 */
	private static final Map<String, String> MAP_EMPTY = new HashMap<String, String>();
	
	static String url = "(?:https?://)?(?<![@\\w])((?:\\d{1,3}\\.){3}\\d{1,3}|" +
			"(?:[\\-A-Za-z\\d_]+\\.)" + 
			"{1,4}[a-z]+)(:\\d+)?((?:/[\\(\\)'\\+\\.\\*\\-!,A-Za-z\\d_]*)*)(\\?(?:[\\-A-Za-z\\d_\\u4e00-\\u9fa5=&%.]+))?";
	static Pattern urlPat = Pattern.compile(url, Pattern.CASE_INSENSITIVE);
	
	static String money = "\\d+(?:.\\d{1,3})?" +
	"(?:" + 
	"RMB|美元|元|美金|加元|零吉|港元|日元|INR|英镑|韩元|THB|AED|盾|港币|欧元|(?:俄罗斯)?卢布" +
	")";
	static Pattern moneyPat = Pattern.compile(money, Pattern.CASE_INSENSITIVE);
	
	static String datetime = "(?:" + 
			 "\\d{2,4}[年\\-/]\\d{1,2}[月\\-/](?:\\d{1,2}日?)?" + 
			 "|(?:\\d{2,4}[年\\-/])?\\d{1,2}[月\\-/]\\d{1,2}日?" +
			 "|\\d{1,2}[:：Hh时点分]\\d{1,2}(?:[:：Mm分]\\d{1,2}[秒sS]?)?" + 
			 "|\\d+小时" + 
			 ")";
	static Pattern datetimePat = Pattern.compile(datetime, Pattern.CASE_INSENSITIVE);
	
	/**
	 * Keyword alternatives; the matched keyword becomes the returned type.
	 */
	static String vcRegex = "(?:验证|认证|交易|激活|兑换|(?:随机|验证|动态|短信|登[录陆]|初始)密|校验|动态|随机|抽奖|验证代|确认|核验|授权|付款|支付|附加|电[子影]|连接)码|(?:短信|动态)口令|(?:短信|动态)?密[令钥]|驗證碼";
	
	static Pattern vaPa = Pattern.compile(vcRegex + "|密码");
	/**
	 * Captures codes of 8 or 6 digits, 6 alphanumerics, 4 digits or 4 alphanumerics, rejecting any
	 * candidate touching other alphanumerics or symbols. Trace "12345": "1234" fails the lookahead
	 * on '5', and every later start fails the lookbehind, so there is no match.
	 */
	static String vercodeStrictRegex = "(?<![\\-\\da-zA-Z#￥$%&*+=/]\\s{0,2})(?<!(?:[^\\da-zA-Z_]|^)[\\da-zA-Z]{3,10}[、, \\t.\\-]\\s{0,2}|[您你]的?\\s{0,2})" + 
										   "(\\d{8}|\\d{6}|[\\da-zA-Z]{6}|\\d{4}|[\\da-zA-Z]{4})" + 
										   "(?!\\s*[\\-\\da-zA-Z#￥$%&*+=/_]|\\s*[、, \\t.\\-】][\\da-zA-Z]{3,10}(?:[^\\da-zA-Z]|$))";
	static Pattern vercodeStrictPa = Pattern.compile(vercodeStrictRegex);
	
	/**
	 * Looser variant of 3 to 15 alphanumerics, used only by codeStrictRegex.
	 */
	static String vercodeRegex = "(?<![\\-\\da-zA-Z#￥$%&*+=/]\\s{0,2})(?<!(?:[^\\da-zA-Z]|^)[\\da-zA-Z]{2,10}[、, \\t.\\-]\\s{0,2}|[您你]的?\\s{0,2})(" + 
				  "[\\da-zA-Z]{3,15})(?!\\s*[\\-\\da-zA-Z#￥$%&*+=/_]|\\s*[、, \\t.\\-】][\\da-zA-Z]{2,10}(?:[^\\da-zA-Z]|$))";
	static Pattern vercodePa = Pattern.compile(vercodeRegex);
	
	/**
	 * Group 1 is the keyword and group 2 the code. Up to six non-separator characters may lie
	 * between them, but the code may not follow dialing, account or tail-number words, or be
	 * followed by date or count units.
	 */
	static String codeRegex1 = "(" + vcRegex + ")(?![编序]号)[^，,;；\\r\\n.。！!【\\[]{0,6}" + "[为是]?[：:, ]?" + "[【(（\\[〔]?" +
			"(?<!(?:\\.|拨打?|致电?|呼叫|尾号|电话|卡号|已于|登[录陆]|访问|打开|点击|下载|传真至?)[:： ]?)" + vercodeStrictRegex + "[\\])）】〕]?(?![年月日号分秒：:#￥$%&*]|小时|个|的|张|条|万|兆|于\\d)";
	static Pattern  codePa1 = Pattern.compile(codeRegex1);
	
	/**
	 * The code must follow the keyword almost directly, with at most 为/是, a colon and an opening
	 * bracket between.
	 */
	static String codeStrictRegex = "(" + vcRegex + ")(?![编序]号)[为是]?[：: ]?[【(（\\[〔]?"	
							+ vercodeRegex + "[\\])）】〕]?(?![年月日号分秒：:#￥$%&*]|小时|个|的|张|条|万|兆)";
	static Pattern codeStrictPa = Pattern.compile(codeStrictRegex);
	
	/**
	 * Code before keyword: group 1 is the code and group 2 the keyword, with no clause separator
	 * between them.
	 */
	static String codeRegex2 = "(?<!(?:\\.|拨打?|致电?|呼叫|尾号|号码|电话|卡号|已于|登[录陆]|访问|打开|点击|下载|账[号户]|传真至?|发送至?|[号为是]|至|卡)[:： ]?)[【(（\\[〔 ]?(?<!^【)"
							+ vercodeStrictRegex + "(?:[\\])）】〕 ]|[,，]为|(?<=(?:^|】 ?)(?:\\d{8}|\\d{6}|[\\da-zA-Z]{6}|\\d{4}|[\\da-zA-Z]{4}))[，,])?" + "(?![年月日号分秒：:#￥$%&*]|小时|个|的|张|条|万|兆|于\\d)" + 
							"(?:[^，,;；\r\n.。！!\\-\\>将会把]*?)" + "(" + vcRegex + ")(?![\\u4e00-\\u9fa5])";
	static Pattern  codePa2 = Pattern.compile(codeRegex2);
	
	/**
	 * Any match disqualifies a bracketed text as a signature: URLs, runs of nine or more digits,
	 * instruction words, punctuation, dates or page markers.
	 */
	static String corpOutRegex = "(?:(?:http|https|ftp)://)?(?:[a-zA-Z0-9]{1,30})(?:\\.[a-zA-Z0-9]{1,30}){1,4}(?:[/?][^\\s]+)?" + 
								"|\\d{9,}" + 
								"|谨防|诈骗|(?:温馨|特别)?提[醒示]|泄露|回复|屏蔽|拨打|[致速]电|成功|下单|订单|自助|本人|保密|确认|呼叫|请勿|勿向|满意|注意|" + 
								"拨打|致电|[编密]码|尾号|卡号|已于|登[录陆]|访问|打开|点击|下载|账[号户]|传真至?|发送至?|号码?[为是]|退订|[,，。；！!;\\{\\}\\?\\(\\)（）：:]|" + 
								datetime + "|第\\d+(?:/\\d+)[页章节条]?$";
	static Pattern corpOutPa = Pattern.compile(corpOutRegex, Pattern.CASE_INSENSITIVE);
	
	/**
	 * Group 1 is an opening and group 2 a closing bracket variant; filter rewrites both to 【】.
	 */
	static String signTagFilter = "([\\[〔「])" + "|([〕\\]」])";
	static Pattern signTagPa = Pattern.compile(signTagFilter);
	
	static String splitFilter = "[、 \\t]";
	static Pattern splitPa = Pattern.compile(splitFilter);
	
	static String cleanFilter = "(?:(?:http|https|ftp)://)?(?:[a-zA-Z0-9]{1,30})(?:\\.[a-zA-Z0-9]{1,30}){1,4}(?:[/?][?a-zA-Z\\d&=#%@*$]+)?|[\\d]+年|尾号\\*?[a-zA-Z0-9]+|wifi|wlan";
	/**
	 * Unlike cleanConfusePa, this also masks bracketed segments that hold a non-alphanumeric
	 * character, so codes inside such tags are not matched.
	 */
	static Pattern cleanPa = Pattern.compile(cleanFilter + "|【[^】]*[^0-9a-zA-Z]+[^】]*】", Pattern.CASE_INSENSITIVE);
	static Pattern cleanConfusePa = Pattern.compile(cleanFilter, Pattern.CASE_INSENSITIVE);
	
	/**
	 * A code that equals one of these words as a whole is rejected.
	 */
	static String blackCode = "wifi|wlan|google|facebook|NSMS|TLSG";
	static Pattern blackCodePat = Pattern.compile(blackCode, Pattern.CASE_INSENSITIVE);
	
	/**
	 * When true, rejections print a short tag to standard output.
	 */
	public static boolean isTest = false;
	
	//G-662510 是您的 Google 验证码	
	static String vercodeGoogleRegex = "(?<=[\"“‘']?G-)([0-9]{4,6})(?=[\"”’']?\\s*是您的\\s*Google\\s*(" + vcRegex + "))";
	/**
	 * The lookarounds consume nothing, so only the digits form the match; group 2 is the keyword.
	 */
	static Pattern vercodeGooglePa = Pattern.compile(vercodeGoogleRegex, Pattern.CASE_INSENSITIVE);
	
	/**
	 * Because of the $ anchor, find() only tests whether the text ends with an organization
	 * suffix.
	 */
	static String cpendRegex = "(?:幼儿园|大中小学|院|[学专驾子女男分东南西北]校|公司|银行卡?|信用卡|集团|酒店|办事处|科技|应用|所|办|(?<![出入胜定格])局|(?<![大客主餐])厅|移动|联通|电信|中心|客栈|站|保险|人寿|餐饮|(?<![上联落收断停])网|地税|在线|娱乐|传媒|[分支]行|物流|快递)$";
	static Pattern cpendPat = Pattern.compile(cpendRegex);
	
	/**
	 * Takes 2 to 20 non-punctuation characters after a punctuation character and ending in a
	 * suffix at the very end of the text. The text from that point on must not contain any of the
	 * listed words, dates or amounts.
	 */
	static String specailSignRegex = "(?<=[，。,.？?!！\\s<>【\\[\\]】\\{\\}\\-―－—―:：；;@#=\\(\\)（）/“”\"、])(?!.*(?:回复|取消|可以|尊敬|客户|到|提醒|或|及|抽奖|当地|[举包代]办|场所|成[立为]|不|吃|参加|所有|(?:[出进上下]|始发|达到)站|我行|[你我他]们?为|的|请|该|全国|怎么|[出住]院|满意|" + 
								datetime + "|" + money + 
							"))[^，。,.？?!！\\s<>【\\[\\]】\\{\\}\\-―－—―:：；;@#=\\(\\)（）/“”\"、￥$]{2,20}" + cpendRegex;
	static Pattern specailSignPat = Pattern.compile(specailSignRegex);
	
	/**
	 * When this matches, getVerCode discards every result, including a corpOnly one.
	 */
	private static String forbiRegex = "(?=.*魅族.*\\d{6,}邀请[你您])";
	private static Pattern forbiPat = Pattern.compile(forbiRegex);
	
	/**
	 * Three alternatives each capture the code in their own group: keyword then code, code then a
	 * phrase such as "is your code", and "enter CODE into". A code is up to ten letters and then 3
	 * to 7 digits or hyphens.
	 */
	private static Pattern foreignPat = Pattern.compile(
			"(?:(?:\\s|^)(?:code|pin|pass|password|Codigo|код подтверждения|Passwort|شفرة\\s+.+?)(?:(?:\\s+(?:for|" +
								"as|de)\\s.+?)?(?:\\s+(?:ist?|est|le)|" +
									"[:：])\\s*[:：]?\\s*|[\uFF1A::]\\s*|\\s+)[\\(【\\[]?([a-z]{0,10}[\\d\\-]{3,7})[\\]】\\)]?(?:[^a-z\\d]|$))" + 
										"|[\\(【\\[]?([a-z]{0,10}[\\d\\-]{3,7})[\\]】\\)]?(?:\\s+(?:is your|est?|é|Use this)" + 
											"(?:\\s.+?)?)\\s+(?:code|OTP|pass|password|codigo|código)(?:[^a-z\\d]|$)" + 
						"|enter\\s+[\\(【\\[]?([a-z]{0,10}[\\d\\-]{3,7})[\\]】\\)]?\\s+into ", 
			Pattern.CASE_INSENSITIVE);
	
	/**
	 * Runs in corpOnly mode and returns only the signature slot.
	 */
	public static String getCorp(String msg){
		String[] tc = getVerCode(null, null, msg, true);
		return tc != null ? tc[0] : null;
	}
	
	// Result layout: {corp, type, code}
	public static String[] getVerCode(Map<String, String> extend, String phonenum, String msg) {
		return getVerCode(extend, phonenum, msg, false);
	}
	/**
	 * In corpOnly mode, the length limits and the repeat checks of the code stages are skipped.
	 */
	public static String[] getVerCode(Map<String, String> extend, String phonenum, String msg, boolean corpOnly) {
		msg = filter(msg);
		int len = getMsgLength(msg);
		if (len == 0) return null;
		if (extend == null) extend = MAP_EMPTY;
		// Length is counted in GBK bytes, so 81 Chinese characters (162 bytes) exceed 160.
		if(  !"true".equalsIgnoreCase(extend.get("VC_NO_LENGHT_LIMIT"))  &&  len > 160  &&  !corpOnly){ 
			if (isTest) System.out.print("超长80 ");
			return null;
		}
		
		String[] tc = getTypeAndCode(msg, corpOnly, extend);
		if (tc == null) tc = getForeignCode(msg);
		
		if (tc != null || corpOnly){
			if (forbi(msg)){
				tc = null;
			} else {
				// With no code found in corpOnly mode, the whole message is searched for a
				// signature.
				if (tc == null) tc = new String[]{msg};
				
				String corp = getCorp(tc[0], corpOnly);
				// Without a signature, the keyword type fills the corp slot; foreign results have
				// a null type there.
				if (corp == null && !corpOnly) corp = tc[1];
				tc[0] = corp;
			}
		}
		
		return tc;
	}
	
	/**
	 * Only one of the three groups can be non-null, which is why they are tried in turn.
	 */
	private static String[] getForeignCode(String msg){
		String[] ss = null;
		Matcher m = foreignPat.matcher(msg);
		if (m.find()){
			String code = m.group(1);
			if (code == null) code = m.group(2);
			if (code == null) code = m.group(3);
			
			ss = new String[] {
				cleanConfusePa.matcher(msg.replace(code, "")).replaceAll(""),
				null,
				code
			};
		}
		
		return ss;
	}
	
	private static boolean forbi(String msg){
		return forbiPat.matcher(msg).find();
	}
	
	private static boolean isAll(Pattern pat, String str){
		return pat.matcher(str).matches();
	}
	
	/**
	 * GBK counts a Chinese character as two bytes; the platform default charset is the fallback.
	 */
	private static int getMsgLength(String msg){
		int len;
		try {
			len = msg.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			 len = msg.getBytes().length;
		}
		return len;
	}
	
	/**
	 * Must run before any matching, since the later patterns assume 【】 brackets and stripped
	 * reminder phrases.
	 */
	private static String filter(String msg){
		Matcher m = signTagPa.matcher(msg);
		if (m.find()) {
			StringBuffer sb = new StringBuffer();
			do{
				String openTag = m.group(1);
				String closeTag = m.group(2);
				if (openTag != null) m.appendReplacement(sb, "【");
				if (closeTag != null) m.appendReplacement(sb, "】");
			} while (m.find());
			m.appendTail(sb);
			msg = sb.toString();
		}
		
		msg = replace(msg, doubleLeftBracket, "【");
		msg = replace(msg, doubleRightBracket, "】");
		msg = replace(msg, repeatedColons, "$1");
		msg = replace(msg, bracketSegment, "$1:");
		msg = replace(msg, pageMarker, "", true);
		msg = replace(msg, warningPhrases, "");
		msg = replace(msg, trailingPunctuation, "");
		
		return msg;
	}
	
	public static String replace(String msg, Pattern p, String rpt){
		return replace(msg, p, rpt, false);
	}
	/**
	 * rpt is passed to appendReplacement, so "$1" refers to group 1; firstOnly stops after the
	 * first match.
	 */
	public static String replace(String msg, Pattern p, String rpt, boolean firstOnly){
		Matcher m = p.matcher(msg);
		if (m.find()) {
			if (rpt == null) rpt = "";
			StringBuffer sb = new StringBuffer();
			do {
				m.appendReplacement(sb, rpt);
			}while(!firstOnly  &&  m.find());
			m.appendTail(sb);
			msg = sb.toString();
		}
		return msg;
	}
	
	/**
	 * Reads a leading 【…】 tag as sign and a trailing one as sign2, keeping each only if validSign
	 * accepts it. When the text is just "【X】", both are X.
	 */
	private static String getCorp(String msg, boolean corpOnly){
		String sign = null;
		
		int len = msg.length();
		if (len == 0) return sign;
		
		int sidx = 0, eidx = len - 1; 
		
		char tag = msg.charAt(sidx);
		if ('【' == tag){
			tag = '】';
			eidx = msg.indexOf(tag);
			if (eidx != -1) {
				sign = msg.substring(1, eidx);
				if (!validSign(sign)) sign = null;
			}
		}
		
		eidx = len - 1;
		tag = msg.charAt(eidx);
		String sign2 = null;
		if('】' == tag){
			tag = '【';
			sidx = msg.lastIndexOf(tag);
			if (sidx > -1){
				sign2 = msg.substring(sidx+1, eidx);
				if (!validSign(sign2)) sign2 = null;
			}
		}
		
		// The trailing tag wins if it ends with a suffix. If neither ends with one, the tag with
		// fewer digits and Latin letters wins and a tie goes to the trailing tag: "ABC" against
		// "XY" gives 3 against 2, so "XY" is chosen.
		if (sign != null && sign2 != null){
			boolean b1 = cpendPat.matcher(sign).find();
			boolean b2 = cpendPat.matcher(sign2).find();
			if (b2) {
				sign = sign2;
			} else if (!b1) {
				int l1 = sign.length(), l2 = sign2.length();
				l1 -= replace(replace(sign, NUM, ""), ENG, "").length();
				l2 -= replace(replace(sign2, NUM, ""), ENG, "").length();
				if (l1 >= l2) sign = sign2;
			}
		}
		
		if (sign == null) {
			if (sign2 != null)
				sign = sign2;
			else {
				// The free-text search runs only in corpOnly mode.
				if (corpOnly) sign = getSpecailCorp(msg);
				else sign = null;
			}
		}
		
		return sign;
	}
	
	private static String getSpecailCorp(String msg){
		msg = splitMsg(msg);
		Matcher m = specailSignPat.matcher(msg);
		return m.find() ? m.group() : null;
	}
	
	/**
	 * URLs become "。" and dates and amounts become "￥", characters that specailSignPat excludes,
	 * so candidates cannot span them.
	 */
	private static String splitMsg(String msg){
		msg = replace(msg, urlPat, "。");
		msg = replace(msg, datetimePat, "￥");
		msg = replace(msg, moneyPat, "￥");
		return msg;
	}
	/**
	 * Valid means non-blank, under 30 GBK bytes and free of corpOutPa matches; an encoding failure
	 * counts as invalid.
	 */
	private static boolean validSign(String sign){
		boolean valid = false;
		if (sign != null) {
			try{	
				if (sign.trim().length() > 0 && 
						sign.getBytes("GBK").length < 30){
						 if (!corpOutPa.matcher(sign).find()) valid = true;
				}
			} catch(UnsupportedEncodingException e) {}
		}
		
		return valid;
	}
	
	private static String[] getTypeAndCode(String msg, boolean corpOnly, Map<String, String> extend){
		String[] rs = getSpecail(msg);
		if (rs != null) return rs;
		
		// The masked copy is used only for finding codes; the returned remainder is always built
		// from msg.
		String temp = cleanPa.matcher(msg).replaceAll("干扰");
		
		Matcher m = codeStrictPa.matcher(temp);
		if (m.find()){
			String type = m.group(1);
			String code = m.group(2);
			rs = new String[]{
						cleanConfusePa.matcher(msg.replace(type, "").replace(code, "")).replaceAll(""), 
						type, 
						code};
			return rs;
		}
		
		// The looser stages below need the message to fit within 120 GBK bytes.
		int len = getMsgLength(msg);
		if(  !"true".equalsIgnoreCase(extend.get("VC_NO_LENGHT_LIMIT"))  && len > 120  &&  !corpOnly){ 
			if (isTest)System.out.print("超长60 ");
			return rs;
		}
		
		// Repeated candidates are masked in msg and not counted as distinct codes
		int count = 0;
		// Trace candidates A, B, A: count goes 1, 2, 3, then back to 1 on the repeat, and every A
		// in msg is masked so later stages skip it.
		m = vercodeStrictPa.matcher(temp);
		Map<String, String> mp = new HashMap<String, String>();
		while (m.find()){
			String cls = m.group(1);
			if (++count > 1  &&  mp.containsKey(cls)) {
				msg = msg.replace(cls, "重复");
				count -= 2;
			}
			mp.put(cls, null);
		}
		
		// Three or more distinct candidates make the message too ambiguous, and null is returned.
		if( !"true".equalsIgnoreCase(extend.get("VC_NO_REPEAT_CODE_LIMIT"))  &&  count > 2  &&  !corpOnly){ 
			if (isTest) System.out.print("模糊 ");
			return rs;
		}
		
		// codePa1 and codePa2 search msg, where repeated candidates are already masked.
		m = codePa1.matcher(msg);
		if (m.find()){
			String type = m.group(1);
			String code = m.group(2);
			if (!blackCodePat.matcher(code).matches()){
				rs = new String[]{
						cleanConfusePa.matcher(msg.replace(type, "").replace(code, "")).replaceAll(""),
						type, 
						code};
			}
		}
		
		if(rs == null){
			m = codePa2.matcher(msg);
			if (m.find()){
				String code = m.group(1);
				String type = m.group(2);
				if (!blackCodePat.matcher(code).matches()){
					rs = new String[]{
							cleanConfusePa.matcher(msg.replace(type, "").replace(code, "")).replaceAll(""),
							type, 
							code};
				}
			}
		}
		
		// A code that occurs more than once in the message is ambiguous
		if (rs != null && !corpOnly) {
			// The loop stops after finding at most two occurrences. If a second one exists, x
			// stays non-negative and the result is dropped.
			int x = -1;
			int c = 0;
			do {
				x = msg.indexOf(rs[2], x + 1);
				if (x == -1) break;
			}
			while (++c <= 1);
			if (x != -1) rs = null;
		}
		
		return rs;
	}
	
	private static String[] getSpecail(String msg){
		String[] rs = null;
		
		Matcher m = vercodeGooglePa.matcher(msg);
		if (m.find()){
			StringBuffer sb = new StringBuffer();
			String code = m.group(1);
			String type = m.group(2);
			// Replacing only the digits leaves the "G-" prefix in the remainder.
			m.appendReplacement(sb, "");
			m.appendTail(sb);
			rs = new String[]{
					sb.toString(), 
					type, 
					code };
		}
		
		return rs;
	}
}
