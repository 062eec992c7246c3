package com.framework.websocket;

import org.apache.log4j.Logger;

public class WSEventFactory {

	Logger log=Logger.getLogger(getClass());

	/**
	 * 创建websocket处理事件处理器
	 * @param type 类型 1.默认处理器
	 * @return 对应的处理器，未知类型返回null
	 */
	public IWSEvent createWSE(int type){
		// Only type 1 yields a handler; any other type returns null.
		switch (type) {
			case 1:
				return new WSEventDefault(); //default
			default:
				return null;
		}
	}

}
