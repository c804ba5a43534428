/*
 * Feeds hand-built server answers to ParseXMLTools.TNTResolveXML under Robolectric. It then checks
 * three places: the header bean, the returned list of beans, and the ApplicationHelper singleton,
 * which receives the ids from the rtn block. Every answer is built by answer(), which puts the
 * item elements after an rtn block holding the status code and the two device ids.
 */
package com.ixtalor.sdgjpd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixtalor.sdgjpd.pojo.HostDetailBean;
import com.ixtalor.sdgjpd.pojo.VideoBean;
import com.ixtalor.sdgjpd.pojo.XMLHeaderBean;

@RunWith(RobolectricTestRunner.class)
public class ParseXMLToolsTest {

	/**
	 * The fixed ids p7 and v9 let a test check that the rtn block reaches ApplicationHelper. The
	 * items text is pasted as is, so each obj element is one list entry.
	 */
	private static String answer(String code, String items) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><rtn><code>" + code
				+ "</code><platformRecordId>p7</platformRecordId><virtualId>v9</virtualId></rtn>" + items + "</root>";
	}

	@Test
	public void successFillsItemsAndHeaderIds() {
		XMLHeaderBean header = new XMLHeaderBean();
		List<?> list = ParseXMLTools.TNTResolveXML(header, VideoBean.class, answer("100",
				"<obj><videoID>1</videoID><videoName>早间新闻</videoName></obj><obj><videoID>2</videoID><end>true</end></obj>"));
		assertEquals("100", header.getCode());
		assertEquals(2, list.size());
		assertEquals("早间新闻", ((VideoBean) list.get(0)).getVideoName());
		// The first obj has no end tag, yet its end reads "false", while the second obj keeps its
		// explicit "true".
		assertEquals("false", ((VideoBean) list.get(0)).getEnd());
		assertEquals("true", ((VideoBean) list.get(1)).getEnd());
		assertEquals("p7", ApplicationHelper.getApplicationHelper().getPlatformRecordId());
		assertEquals("v9", ApplicationHelper.getApplicationHelper().getVirtualID());
	}

	@Test
	public void otherCodeLeavesItemsEmptyAndEmptyTagGivesNull() {
		List<?> failed = ParseXMLTools.TNTResolveXML(new XMLHeaderBean(), VideoBean.class,
				answer("101", "<obj><videoName>x</videoName></obj>"));
		// With code 101 the obj still yields one bean, but its videoName is left null.
		assertEquals(1, failed.size());
		assertNull(((VideoBean) failed.get(0)).getVideoName());
		List<?> empty = ParseXMLTools.TNTResolveXML(new XMLHeaderBean(), VideoBean.class, answer("100", "<obj><empty/></obj>"));
		assertEquals(1, empty.size());
		// An obj holding only an empty element gives a null entry, not an empty bean; a non-XML
		// answer gives null for the whole list.
		assertNull(empty.get(0));
		assertNull(ParseXMLTools.TNTResolveXML(new XMLHeaderBean(), VideoBean.class, "timeout"));
	}

	@Test
	public void listFieldCollectsRepeatedTags() {
		List<?> list = ParseXMLTools.TNTResolveXML(new XMLHeaderBean(), HostDetailBean.class,
				answer("100", "<obj><presenterName>王小明</presenterName><colum>3:早间新闻</colum><colum>5:晚间新闻</colum><image>a.jpg</image></obj>"));
		HostDetailBean host = (HostDetailBean) list.get(0);
		assertEquals("王小明", host.getPresenterName());
		// Both colum tags are kept, in order, and the single image tag still gives a one-element
		// list.
		assertEquals(2, host.getColum().size());
		assertEquals("5:晚间新闻", host.getColum().get(1));
		assertEquals(1, host.getImage().size());
	}
}
