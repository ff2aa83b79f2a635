/*
 * swak client script (served by ResourceFilter as swakJavaScriptResource).
 *
 * Fires the events of the swak tags:
 *  - buttons and links: posts the form with _eventHandler = <prefix><id>OnClick, the prefix taken
 *    from the input method class (noValidation..., partSubmit..., ignoredSubmit...);
 *    noSubmit... does nothing, closeButton / noSubmitCloseButton close the window;
 *  - pager links: swak.pager:<name>OnClick;
 *  - popup / modal popup buttons and links, code popups: open <id>Path with the InParams values;
 *    popupReturnLink hands its ReturnItem values back to the opener, which sets its OutParams items;
 *  - Ajax buttons: post the form to <id>Path and apply the JSON result to the OutParams items,
 *    or show the messages and mark the error items.
 */
(function (window, document) {
	'use strict';

	var EVENT_HANDLER = '_eventHandler';

	var SUBMIT_PREFIX = {
		button: '',
		link: '',
		noValidationButton: 'swak.noValidation:',
		noValidationLink: 'swak.noValidation:',
		partSubmitButton: 'swak.partSubmit:',
		partSubmitLink: 'swak.partSubmit:',
		ignoredSubmitButton: 'swak.ignoredSubmit:',
		ignoredSubmitLink: 'swak.ignoredSubmit:'
	};

	function hasClass(el, name) {
		return el.className && (' ' + el.className + ' ').indexOf(' ' + name + ' ') >= 0;
	}

	function byId(id) {
		return document.getElementById(id);
	}

	function text(id) {
		var el = byId(id);
		return el ? (el.textContent || el.innerText || '').replace(/^\s+|\s+$/g, '') : '';
	}

	function formOf(el) {
		while (el && el.nodeName !== 'FORM') {
			el = el.parentNode;
		}
		return el || document.forms[0];
	}

	/** "a=b,c" gives [{key: 'a', value: 'b'}, {key: 'c', value: 'c'}]. */
	function keyValues(s) {
		var result = [], parts = s ? s.split(',') : [], i, kv;
		for (i = 0; i < parts.length; i++) {
			kv = parts[i].split('=');
			if (kv[0].replace(/\s/g, '')) {
				result.push({ key: kv[0].replace(/^\s+|\s+$/g, ''), value: (kv[1] || kv[0]).replace(/^\s+|\s+$/g, '') });
			}
		}
		return result;
	}

	function valueOf(id) {
		var el = byId(id);
		if (!el) {
			return id;
		}
		return el.value !== undefined && el.nodeName !== 'SPAN' ? el.value : (el.textContent || el.innerText || '');
	}

	function setValue(id, value) {
		var el = byId(id);
		if (!el) {
			return;
		}
		if (el.nodeName === 'INPUT' || el.nodeName === 'SELECT' || el.nodeName === 'TEXTAREA') {
			el.value = value === null || value === undefined ? '' : value;
		} else {
			el.textContent = value === null || value === undefined ? '' : value;
		}
	}

	function submit(form, handler) {
		var input = form.elements[EVENT_HANDLER];
		if (!input) {
			input = document.createElement('input');
			input.type = 'hidden';
			input.name = EVENT_HANDLER;
			form.appendChild(input);
		}
		input.value = handler;
		form.submit();
	}

	function serialize(form, handler) {
		var pairs = [], i, j, el;
		for (i = 0; i < form.elements.length; i++) {
			el = form.elements[i];
			if (!el.name || el.disabled || el.name === EVENT_HANDLER || el.type === 'file' || el.type === 'button'
					|| ((el.type === 'checkbox' || el.type === 'radio') && !el.checked)) {
				continue;
			}
			if (el.type === 'select-multiple') {
				for (j = 0; j < el.options.length; j++) {
					if (el.options[j].selected) {
						pairs.push(encodeURIComponent(el.name) + '=' + encodeURIComponent(el.options[j].value));
					}
				}
			} else {
				pairs.push(encodeURIComponent(el.name) + '=' + encodeURIComponent(el.value));
			}
		}
		pairs.push(EVENT_HANDLER + '=' + encodeURIComponent(handler));
		return pairs.join('&');
	}

	/* ---------------------------------------------------------------- popups */

	var pendingOutParams = null;

	function openPopup(id, modal) {
		var url = text(id + 'Path'), params = keyValues(text(id + 'InParams')), query = [], i, dialog, frame;
		for (i = 0; i < params.length; i++) {
			query.push(encodeURIComponent(params[i].key) + '=' + encodeURIComponent(valueOf(params[i].value)));
		}
		if (query.length) {
			url += (url.indexOf('?') >= 0 ? '&' : '?') + query.join('&');
		}
		pendingOutParams = keyValues(text(id + 'OutParams'));
		dialog = byId('_dialog');
		frame = byId('_dialogFrame');
		if (modal && dialog && frame) {
			frame.src = url;
			dialog.style.display = 'block';
		} else {
			window.open(url, text(id + 'TargetParams') || '_blank');
		}
	}

	/** Called in the opener with the values a popupReturnLink hands back. */
	function receive(values) {
		var params = pendingOutParams || [], i, dialog = byId('_dialog');
		for (i = 0; i < params.length; i++) {
			if (values.hasOwnProperty(params[i].value)) {
				setValue(params[i].key, values[params[i].value]);
			}
		}
		pendingOutParams = null;
		if (dialog) {
			dialog.style.display = 'none';
		}
	}

	function returnToOpener(id) {
		var spans = document.getElementsByName(id + 'ReturnItem'), values = {}, i, s, p;
		for (i = 0; i < spans.length; i++) {
			s = spans[i].textContent || spans[i].innerText || '';
			p = s.indexOf(':');
			values[s.substring(0, p)] = s.substring(p + 1);
		}
		var opener = window.opener && !window.opener.closed ? window.opener : (window.parent !== window ? window.parent : null);
		if (opener && opener.swak) {
			opener.swak.receive(values);
		}
		if (window.opener) {
			window.close();
		}
	}

	/* ---------------------------------------------------------------- Ajax */

	function ajax(el) {
		var id = el.id, form = formOf(el), xhr = new XMLHttpRequest(), errorImg = byId(id + 'AjaxError');
		xhr.open('POST', text(id + 'Path'), true);
		xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');
		xhr.onreadystatechange = function () {
			var res, outParams, i, errors, box, messages = [];
			if (xhr.readyState !== 4) {
				return;
			}
			try {
				res = JSON.parse(xhr.responseText);
			} catch (e) {
				res = { code: '1', messages: [ { content: 'HTTP ' + xhr.status } ] };
			}
			errors = document.querySelectorAll('.errorItem');
			for (i = 0; i < errors.length; i++) {
				errors[i].className = errors[i].className.replace(/(^|\s)errorItem(\s|$)/, ' ');
			}
			if (res.code === '0') {
				outParams = keyValues(text(id + 'OutParams'));
				for (i = 0; i < outParams.length; i++) {
					setValue(outParams[i].key, res.result ? res.result[outParams[i].value] : null);
				}
				if (errorImg) {
					errorImg.style.display = 'none';
				}
			} else {
				for (i = 0; res.errorItems && i < res.errorItems.length; i++) {
					if (byId(res.errorItems[i])) {
						byId(res.errorItems[i]).className += ' errorItem';
					}
				}
			}
			for (i = 0; res.messages && i < res.messages.length; i++) {
				messages.push(res.messages[i].content);
			}
			if (res.code !== '0' && errorImg) {
				errorImg.title = messages.join('\n');
				errorImg.style.display = 'inline';
			}
			box = byId('ajaxErrorDialog');
			if (box) {
				box.textContent = res.code === '0' ? '' : messages.join('\n');
				box.style.display = res.code === '0' || !messages.length ? 'none' : 'block';
			}
		};
		xhr.send(serialize(form, id + 'OnClick'));
	}

	/* ---------------------------------------------------------------- dispatch */

	function onClick(event) {
		var el = event.target || event.srcElement, name, cls;
		while (el && el !== document && !el.id && !(el.nodeName === 'A' && el.name)) {
			el = el.parentNode;
		}
		if (!el || el === document) {
			return;
		}
		if (el.nodeName === 'A' && el.name && /Pager$/.test(el.name)) {
			event.preventDefault();
			submit(formOf(el), 'swak.pager:' + el.name + 'OnClick');
			return;
		}
		for (name in SUBMIT_PREFIX) {
			if (SUBMIT_PREFIX.hasOwnProperty(name) && hasClass(el, name)) {
				event.preventDefault();
				submit(formOf(el), SUBMIT_PREFIX[name] + el.id + 'OnClick');
				return;
			}
		}
		cls = el.className || '';
		if (hasClass(el, 'noSubmitButton') || hasClass(el, 'noSubmitLink')) {
			event.preventDefault();
		} else if (hasClass(el, 'closeButton') || hasClass(el, 'noSubmitCloseButton')) {
			window.close();
		} else if (hasClass(el, 'popupButton') || hasClass(el, 'popupLink')) {
			event.preventDefault();
			openPopup(el.id, false);
		} else if (hasClass(el, 'modalPopupButton') || hasClass(el, 'modalPopupLink')) {
			event.preventDefault();
			openPopup(el.id, true);
		} else if (hasClass(el, 'codePopupButton')) {
			openPopup(el.id.replace(/PopupButton$/, ''), true);
		} else if (hasClass(el, 'popupReturnLink')) {
			event.preventDefault();
			returnToOpener(el.id);
		} else if (hasClass(el, 'ajaxButton')) {
			ajax(el);
		} else if (/(^|\s)_dialog(\s|$)/.test(cls)) {
			el.style.display = 'none';
		}
	}

	if (document.addEventListener) {
		document.addEventListener('click', onClick, false);
	}

	window.swak = { submit: submit, receive: receive };
})(window, document);
