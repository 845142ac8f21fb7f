/*
 * Checks how QueryFilter renders WHERE clauses. It covers OR-linked IN lists next to bound
 * equality conditions, clearing of conditions, Oracle date literals against plain bind parameters,
 * and refusal of map keys that are not bare column names.
 */
package com.caltadex.web.core.queryfilter;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

import com.caltadex.web.core.util.DateUtil;

public class QueryFilterTest {

	@Test
	public void orLinkedInAndClearedConditionsJoinWithAnd() {
		QueryFilter filter = new QueryFilter().addNumberFieldInConditionAsOrLink("a", Arrays.asList(1, 2)).addNumberFieldEqualCondition("b", 3);
		// Number IN values are inlined as an OR group in parentheses, while the equality becomes a
		// ? placeholder joined with AND.
		assertEquals(" WHERE ( a=1 OR a=2 ) AND b = ?", filter.getSimpleWhereSql());
		// After clearing, only conditions added afterwards appear, so the earlier a and b are
		// gone.
		filter.clearConditions();
		assertEquals(" WHERE c = ?", filter.addNumberFieldEqualCondition("c", 4).getSimpleWhereSql());
	}

	@Test
	public void oracleBuilderBindsTextValuesAndLeavesOtherFiltersAlone() {
		Date day = new Date(0);
		// Only the Oracle builder inlines the date through ORACLE_TODATE_FORMART; a string value
		// stays a bound parameter even when it looks like a function call.
		QueryFilter oracle = QueryFilter.ORACLE_SQLBUILDER().addStringFieldEqualCondition("a", "to_date(x)").addDateFieldGreaterEqualCondition("d", day);
		assertEquals(" WHERE a = ? AND d >= " + String.format(QueryFilter.ORACLE_TODATE_FORMART, DateUtil.format(day)), oracle.getSimpleWhereSql());
		assertEquals(Arrays.asList("to_date(x)"), oracle.getParamValueList());
		assertEquals(" WHERE d >= ?", new QueryFilter().addDateFieldGreaterEqualCondition("d", day).getSimpleWhereSql());
	}

	@Test(expected = IllegalArgumentException.class)
	public void mapKeysMustBeColumnNames() {
		// A key holding a function call instead of a bare column name throws
		// IllegalArgumentException.
		QueryFilter.parseSimpleMap(Map.of("lower(name)", "x"));
	}
}
