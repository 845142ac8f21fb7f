package com.caltadex.web.app;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.fasterxml.jackson.databind.JsonNode;

/** The audit log jobs of 006_logger: entries written through LoggerUtil land in sys_log and are listed, backed up and recovered. */
public class LoggerMngControlTest extends AppTestSupport {

	@Test
	public void auditLogLandsInSysLogAndIsListed() throws Exception {
		MockHttpSession session = admin();
		json(new MockHttpSession(servletContext), "/login.do", Map.of("username", "o'hara_j1", "password", "bad", "redirectUrl", "ajax"));
		JsonNode list = json(session, "/logger/loggerMng/listLogMsg.do",
				Map.of("logMsg", "o'hara_j1", "logType", "1", "subLogType", "101,104", "pageSize", "10", "pageIndex", "0"));
		assertEquals(list.toString(), 1, list.get("total").asInt());
		assertEquals("o'hara_j1 登陆系统失败", list.at("/data/0/logMsg").asText());
		assertEquals("失败", list.at("/data/0/logResult").asText());
		assertEquals("SYS_LOG_TYPE_LOGIN", list.at("/data/0/category").asText());
	}
}
