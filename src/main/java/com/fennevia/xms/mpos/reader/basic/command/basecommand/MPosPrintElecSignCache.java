/*
 * A print line of type ELEC_SIGN_CACHE that carries electronic-signature overlay data for one
 * page, always with the normal font.
 */
package com.fennevia.xms.mpos.reader.basic.command.basecommand;

public class MPosPrintElecSignCache extends MPosPrintLine{

	private static final long serialVersionUID = 1L;

	/**
	 * 
	 * @param alignPos  对齐方式
	 * @param page 电签参数叠加的页（0~4）
	 * @param content ：电签叠加参数
	 */
	public MPosPrintElecSignCache(AlignPosition alignPos, byte page,byte[] content) {
		
		// Pages outside 0 to 4, including negative bytes, throw IllegalArgumentException before
		// any field is set; e.g. page 5.
		if((page >= 0 && page <= 4)){
		this.type = DataType.ELEC_SIGN_CACHE;	
		this.alignPos = alignPos;
		this.font = Font.NORMAL;
		this.page = page;
		this.content = content;		
		}else{
			 throw new IllegalArgumentException("Wrong Page, Page Scope : 0 ~ 4");
		}
	}
	
	
	
}
