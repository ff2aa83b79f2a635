/*
 * Describes the event of the current request: the action class, the page number, and the event
 * type and handler name taken from the _eventHandler parameter. For indexed names it also records
 * the group and row index. The constructor does all parsing once per request, and getSource()
 * derives the source item from the name. The KinouDef lookups for the field definition and submit
 * part are made lazily and cached.
 */
package jp.co.ixdenix.swak.web.ui;

import com.google.common.base.Strings;
import com.google.inject.servlet.RequestScoped;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.KinouDef;
import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.KinouDefManager;
import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.SubmitPart;
import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.TFieldDef;
import jp.co.ixdenix.swak.core.exception.ExIllegalArgumentException;
import jp.co.ixdenix.swak.core.inject.annotation.ExcludeTraceLog;
import jp.co.ixdenix.swak.core.util.Tuple;
import jp.co.ixdenix.swak.web.WebUtil;
import jp.co.ixdenix.swak.web.action.ActionProvider;

/**
 * <p>
 * 	実行イベント
 * </p>
 */
@RequestScoped
@ExcludeTraceLog
public class Event implements Serializable {
		
	/** serial version uid. */
	private static final long serialVersionUID = 405527766246984842L;
	
	private static final String PAGENO_NAME = "pageNo";
	
	/**
	 * Matches indexed names such as "rows[3].btnOnClick", giving group "rows", index 3 and name
	 * "btnOnClick". The lazy first group stops at the first bracket, so "a[1].b[2].c" gives group
	 * "a", index 1 and name "b[2].c".
	 */
	private static final Pattern	INDEXED_ITEM_PTN = Pattern.compile("^(.+?)\\[([\\d]+)\\]\\.(.+)$");
	

	public static enum EventType {
		
		SUBMIT,
		NO_VALIDATION,
		PART_SUBMIT,
		IGNORED_SUBMIT,
		WINDOW_POPUP,
		PAGER,
		ANOTHER,
		;
		
		private static final String EVENT_HANDLER_NAME = "_eventHandler";
		
		private static final String PREFIX_SEPARATOR = ":";
		
		/**
		 * parseEventHandler compares these prefixes against the part before the colon. Because
		 * SUBMIT's prefix is empty, a handler such as ":save" parses as SUBMIT.
		 */
		public String getPrefix() {

			switch(this) {
				case SUBMIT:						return "";
				case NO_VALIDATION:					return "swak.noValidation";
				case PART_SUBMIT:					return "swak.partSubmit";
				case IGNORED_SUBMIT:				return "swak.ignoredSubmit";
				case WINDOW_POPUP:					return "swak.popup";
				case PAGER:							return "swak.pager";
				case ANOTHER:						return "(no prefix)";
				default:	
					throw new UnsupportedOperationException("Prefix not declared (EventType=" + this + ")");
			}
		}
		
		public static Tuple.Tuple2<EventType, String> parseEventHandler(final HttpServletRequest request) {
			
			final String method = request.getMethod().toUpperCase();
			
			final String eventHandler = request.getParameter(EVENT_HANDLER_NAME);
			
			// A GET carrying any parameters is treated as a popup window request whenever no
			// prefix selects another type.
			final boolean popup = method.equals("GET")
									&& !request.getParameterMap().keySet().isEmpty();
			
			if(Strings.isNullOrEmpty(eventHandler)) {
				
				return Tuple.Tuple2.of(popup ? WINDOW_POPUP : SUBMIT, null);
			}
			
			// Splitting at most once keeps later colons in the name: "swak.partSubmit:a:b" gives
			// prefix "swak.partSubmit" and name "a:b".
			final String[] ss = eventHandler.split(PREFIX_SEPARATOR, 2);
			
			if(ss.length == 1) {
				
				return Tuple.Tuple2.of(popup ? WINDOW_POPUP : SUBMIT, ss[0]);
			}
			
			// Constants are tried in declaration order, and the first exact prefix match wins; an
			// unknown prefix is rejected with ExIllegalArgumentException.
			for(final EventType t : EventType.values()) {
				
				if(t.getPrefix().equals(ss[0])) {
					
					return Tuple.Tuple2.of(t, ss[1]);
				}
			}
						
			throw new ExIllegalArgumentException(EVENT_HANDLER_NAME, eventHandler);
		}
	}
	
	private final int page;
	
	private final String name;
	
	private final EventType type;
	
	private final Class<?> actionClass;
	
	private final KinouDef kinouDef;
	

	private final String group;
	
	private String[]	groups;
	
	/**
	 * <pre>
	 * 	コンストラクタ
	 * </pre>
	 * @param request		リクエスト
	 * @param actionProvider	アクションプロバイダ
	 * @param loadedConfig	読み込んだコンフィグ
	 */
	@Inject
	public Event(final HttpServletRequest request,
				final ActionProvider actionProvider,
				final KinouDefManager loadedConfig) {
		
		final String pageNo = request.getParameter(PAGENO_NAME);
		
		// A missing or empty pageNo parameter gives page 0; a non-numeric one makes
		// Integer.parseInt throw NumberFormatException.
		this.page = Strings.isNullOrEmpty(pageNo) ? 0 : Integer.parseInt(pageNo);
		
		this.actionClass = actionProvider.getActionClass();
		
		// With no action class, the event is typed ANOTHER and named after the servlet path, and
		// no KinouDef is loaded.
		if(this.actionClass == null) {
			
			this.kinouDef = null;
			
			this.type = EventType.ANOTHER;
			
			this.groups = null;
			
			this.group = null;
			
			this.index = -1;
			
			this.name = WebUtil.getServletPath(request);
			
			return;
		}
		
		this.kinouDef = loadedConfig.getKinouDef(actionClass);
		
		final Tuple.Tuple2<EventType, String> handler = EventType.parseEventHandler(request);
		
		this.type = handler._1;

		this.groups = null;
		
		if(Strings.isNullOrEmpty(handler._2)) {
			
			this.group = null;
			
			this.index = -1;
			
			this.name = null;
			
		}else {
			
			final Matcher mat1 = INDEXED_ITEM_PTN.matcher(handler._2);
			
			if(mat1.matches()) {
				
				group = mat1.group(1);
				
				index = Integer.parseInt(mat1.group(2));
				
				name = mat1.group(3);
				
			}else {
				
				this.group = null;
				
				this.index = -1;
				
				this.name = handler._2;
			}
		}
	}
	
	@Override
	public String toString() {
		return String.format("%s@%X{ actionClass=%s, page=%d, source=%s, type=%s, group=%s, index=%s, name=%s }",
				getClass().getSimpleName(),
				System.identityHashCode(this),
				getActionClass() == null ? null : getActionClass().getSimpleName(),
				getPage(),
				getSource(),
				getType(),
				getGroup(),
				getIndex(),
				getName());
	}
	
	public int getPage() {
		return page;
	}

	/**
	 * <p>
	 * 	ソース
	 * </p>
	 * <p>
	 * 	nameの最後の"On"より前の部分を返却する。nameが空か"On"を含まない場合はnull値返却
	 * </p>
	 * @return ソース
	 */
	public String getSource() {
				
		// Takes the text before the last "On": "btnOnClick" gives "btn", and "OnClick" gives an
		// empty string rather than null.
		return !Strings.isNullOrEmpty(getName())
					&& getName().indexOf("On") >= 0
			 			? getName().substring(0, getName().lastIndexOf("On"))
			 			: null;
	}

	/**
	 * <pre>
	 * 	名前を返却する。
	 * </pre>
	 * @return	name
	 */
	public String getName() {
		return name;
	}
	
	public EventType getType() {
		return type;
	}
	
	private final int	index;
	
	public int getIndex() {
		return index;
	}
	
	public boolean isNoEventHandler() {
		return getName() == null;
	}

	public Class<?> getActionClass() {
		return actionClass;
	}


	public KinouDef getKinouDef() {
		
		return kinouDef;
	}
	
	private TFieldDef eventSourceFieldDef;
	
	public TFieldDef getEventSourceFieldDef() {
		
		// A null result from searchEventSourceFieldDef is not cached, so the search is repeated on
		// the next call.
		if(this.eventSourceFieldDef == null) {
			
			this.eventSourceFieldDef
				= getKinouDef().searchEventSourceFieldDef(getPage(), getSource());
		}
		
		return this.eventSourceFieldDef;
	}


	private SubmitPart submitPart;
	
	public SubmitPart getSubmitPart() {
		
		// Only PART_SUBMIT and PAGER events look up a submit part; for other types this returns
		// null.
		if(this.submitPart == null
				&& (getType().equals(EventType.PART_SUBMIT)
						|| getType().equals(EventType.PAGER))) {
			
			this.submitPart = getKinouDef().getSubmitPart(getEventSourceFieldDef());
		}
		
		return this.submitPart;
	}

	
	
	public String getGroup() {
		return group;
	}



	public String[] getGroups() {
		return groups;
	}
}
