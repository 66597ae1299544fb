/*
 * Turns drawer, cutter, customer-display and barcode requests into command byte arrays for the
 * caller to send. Each builder follows one pattern: it fetches a shared singleton encoder, clears
 * its buffer, appends commands and returns PopAll when anything was written, or null otherwise. A
 * builder therefore assumes nothing else uses that encoder between the clear and the pop. Display
 * bytes are produced only when the physical device name contains one model string. Eject,
 * presenter and smart-card requests always yield null.
 */
package com.fenvilia.printer;

import android.graphics.Bitmap;

import com.bixolon.commonlib.emul.DisplayEmul;
import com.bixolon.commonlib.emul.EscPosEmul;
import com.bixolon.commonlib.emul.barcode.PosBarcode;
import com.bixolon.commonlib.emul.image.BCDImage;
import com.bixolon.commonlib.log.LogService;
import com.fenvilia.services.cashdrawer.CashDrawerProperties;
import com.fenvilia.services.posprinter.POSPrinterProperties;

public abstract class POSPrinter extends Printer implements POSCommand {
	private static final String TAG = POSPrinter.class.getSimpleName();

	protected CashDrawerProperties cashDrawerProperties;

	/**
	 * These run after super, so the mark-feed value 0 and page-mode support take precedence over
	 * anything set there.
	 */
	public POSPrinter(String name, POSPrinterProperties pro,String p_linefeed_code,String p_type) {
		super(name, pro,p_linefeed_code,p_type);

		pro.setCapRecMarkFeed(0);
		pro.setCapRecPageMode(true);
	}
	
	/**
	 * Keeps the drawer properties and fills its four description fields from the inherited
	 * deviceName and codePage, so those fields must already hold their values.
	 */
	public void addCashDrawer(CashDrawerProperties pro) {
		cashDrawerProperties = pro;

		cashDrawerProperties.setDeviceControlDescription(String.format("%s UnifiedPOS compatible Control, (C) 2014 ACME", "CashDrawer"));
		cashDrawerProperties.setDeviceServiceDescription(String.format("%s Printer UnifiedPOS Compatible Service Driver, (c) 2014 ACME", deviceName));
		cashDrawerProperties.setPhysicalDeviceDescription(String.format("ACME %s Printer, %s Version", deviceName, codePage));
		cashDrawerProperties.setPhysicalDeviceName(String.format("ACME %s Printer, %s", deviceName, codePage));
	}
	

	/**
	 * The pulse arguments are fixed; the bytes are returned only when the encoder reports a
	 * positive result.
	 */
	@Override
	public byte[] getOpenDrawerData() {
		LogService.LogD(2, TAG, "++ getOpenDrawerData");

		long ret = 0;
		EscPosEmul handle = EscPosEmul.getInstance();
		handle.BufferClear();
		ret = handle.AddESCp_GeneratePulse(0, 0xFF, 0xFF);

		if( 0 < ret)
			return handle.PopAll();
		else
			return null;
	}

	/**
	 * Only waitMsSys of exactly 100 selects cut argument 0x01; any other value, such as 0 or 500,
	 * selects 0x00.
	 */
	@Override
	public byte[] getCutPaperData(int waitMsSys) {
		LogService.LogD(2, TAG, "++ getCutPaperData(POS) : " + waitMsSys);
		EscPosEmul handle = EscPosEmul.getInstance();
		handle.BufferClear();
		switch ( waitMsSys ) {
		case 100:
			handle.AddBSV_Cutting((byte) 0x01);
			break;
		default:
			handle.AddBSV_Cutting((byte) 0x00);
			break;
		}

		if( 0 < handle.BufferSize())
			return handle.PopAll();
		else
			return null;
	}

	@Override
	public byte[] getEjectPaperData(int waitMsSys) {
		// not support eject paper in pos printer
		return null;
	}

	/**
	 * No presenter status query is built for this printer type.
	 */
	@Override
	public byte[] getPresenterStatusData() {
		return null;
	}
	
	/**
	 * The text is encoded with the platform default charset, and that byte count, not the
	 * character count, is pushed after the screen is initialised and cleared.
	 */
	@Override
	public byte[] getDisplayStringData(String data) {
		LogService.LogD(2, TAG, "++ getDisplayStringData");

		if(properties.getPhysicalDeviceName().indexOf("SRP-Q30") < 0)
			return null;

		int nLen = 0;
		byte[] lpbBuffer = data.getBytes();
		nLen = lpbBuffer.length;

		DisplayEmul handle = DisplayEmul.getInstance();
		handle.BufferClear();
		// As in every display builder, the payload sits between this select and a closing 0x30
		// select, in that order.
		handle.AddESCEqual_SelectDevice((byte) 0x20);
		handle.AddESCAt_Initialize();
		handle.AddFF_ClearScreen();
		handle.PushBack(lpbBuffer, nLen);
		handle.AddESCEqual_SelectDevice((byte) 0x30);

		if( 0 < handle.BufferSize())
			return handle.PopAll();
		else
			return null;
	}

	/**
	 * Unlike getDisplayStringData, this passes the character count and a line number to the write
	 * command and leaves the encoding to DisplayEmul.
	 */
	@Override
	public byte[] getDisplayStringAtLineData(int line, String data) {
		LogService.LogD(2, TAG, "++ getDisplayStringAtLineData");

		if(properties.getPhysicalDeviceName().indexOf("SRP-Q30") < 0)
			return null;	
		
		DisplayEmul handle = DisplayEmul.getInstance();
		handle.BufferClear();
		handle.AddESCEqual_SelectDevice((byte) 0x20);
		handle.AddESCAt_Initialize();
		handle.AddFF_ClearScreen();
		handle.AddESCQ_WriteCharacters(line, data, data.length());
		handle.AddESCEqual_SelectDevice((byte) 0x30);
		
		if( 0 < handle.BufferSize())
			return handle.PopAll();
		else
			return null;
	}


	@Override
	public byte[] getDisplayClearScreenData() {
		LogService.LogD(2, TAG, "++ getDisplayClearScreenData");

		if(properties.getPhysicalDeviceName().indexOf("SRP-Q30") < 0)
			return null;
	
		DisplayEmul handle = DisplayEmul.getInstance();
		handle.BufferClear();
		handle.AddESCEqual_SelectDevice((byte) 0x20);
		handle.AddESCAt_Initialize();		
		handle.AddFF_ClearScreen();
		handle.AddESCEqual_SelectDevice((byte) 0x30);
		
		if( 0 < handle.BufferSize())
			return handle.PopAll();
		else
			return null;
	}

	/**
	 * Converts the bitmap with BCDImage into a stored-image sequence for the given index. It then
	 * copies those bytes into the display encoder inside the usual device-select framing. A failed
	 * load or an empty conversion gives null.
	 */
	@Override
	public byte[] getDisplayStoreImageData(Bitmap bmp, int width, int height, int index) {
		LogService.LogD(2, TAG, "++ getDisplayStoreImageData(BITMAP)");

		if(properties.getPhysicalDeviceName().indexOf("SRP-Q30") < 0)
			return null;

		BCDImage handle = BCDImage.getInstance();
		handle.BufferClear();
		
		if (handle.Load(bmp) == false)
			return null;
			
		handle.MakeESCI(index, width, height, 0x00, 0x7F, 50);
		if(handle.BufferSize() > 0) {
			DisplayEmul dispHandle = DisplayEmul.getInstance();
			dispHandle.BufferClear();
			dispHandle.AddESCEqual_SelectDevice((byte) 0x20);
			dispHandle.PushBack(handle.Buffer(), handle.BufferSize());
			dispHandle.AddESCEqual_SelectDevice((byte) 0x30);

			return dispHandle.PopAll();
		}

		return null;
	}

	/**
	 * Matches the bitmap variant, except that the image is loaded from a file path and the last
	 * MakeESCI argument is 30 instead of 50.
	 */
	@Override
	public byte[] getDisplayStoreImageData(String path, int width, int height, int index) {
		LogService.LogD(2, TAG, "++ getDisplayStoreImageData(PATH)");

		if(properties.getPhysicalDeviceName().indexOf("SRP-Q30") < 0)
			return null;
		
		BCDImage handle = BCDImage.getInstance();
		handle.BufferClear();
		
		if (handle.Load(path) == false)
			return null;
		
		handle.MakeESCI(index, width, height, 0x00, 0x7F, 30);
		if(handle.BufferSize() > 0) {
			DisplayEmul dispHandle = DisplayEmul.getInstance();
			dispHandle.BufferClear();
			dispHandle.AddESCEqual_SelectDevice((byte) 0x20);
			dispHandle.PushBack(handle.Buffer(), handle.BufferSize());
			dispHandle.AddESCEqual_SelectDevice((byte) 0x30);

			return dispHandle.PopAll();
		}

		return null;
	}

	@Override
	public byte[] getDisplayImageData(int index, int offsetX, int offsetY) {
		LogService.LogD(2, TAG, "++ getDisplayImageData");

		if(properties.getPhysicalDeviceName().indexOf("SRP-Q30") < 0)
			return null;

		DisplayEmul handle = DisplayEmul.getInstance();
		handle.BufferClear();
		handle.AddESCEqual_SelectDevice((byte) 0x20);
		handle.AddESCI_ImageDisplay(index, offsetX, offsetY);
		handle.AddESCEqual_SelectDevice((byte) 0x30);

		if( 0 < handle.BufferSize())
			return handle.PopAll();
		else
			return null;
	}

	/**
	 * When isClearAll is true, every stored image is cleared and index is ignored; when it is
	 * false, only the image at index is cleared.
	 */
	@Override
	public byte[] getDisplayImageClearData(boolean isClearAll, int index) {
		LogService.LogD(2, TAG, "++ getDisplayImageClearData");

		if(properties.getPhysicalDeviceName().indexOf("SRP-Q30") < 0)
			return null;

		DisplayEmul handle = DisplayEmul.getInstance();
		handle.BufferClear();
		handle.AddESCEqual_SelectDevice((byte) 0x20);
		if(isClearAll == false) {
			handle.AddESCI_ImageClear(index);
		} else {
			handle.AddESCI_ImageClearAll();
		}
		handle.AddESCEqual_SelectDevice((byte) 0x30);

		if( 0 < handle.BufferSize())
			return handle.PopAll();
		else
			return null;
	}
	
	/**
	 * Justification -1, -2 and -3 map to alignment 0x00, 0x01 and 0x02, and any other value adds
	 * no alignment command. Text position -12 gives 1, -13 gives 2 and anything else gives 0.
	 * Successful output passes through insertPageModePositionData before it is returned.
	 */
	@Override
	public byte[] getBarCodeData(String data, int typeInternal, int heightSys, int widthSys,
			int justificationSys, int textPositionSys) throws IllegalArgumentException {
		LogService.LogD(2, TAG, "++ getBarCodeData(POS)");
		LogService.LogD(2, TAG, "   -> symbology : "  + typeInternal);
		LogService.LogD(2, TAG, "   -> height : "     + heightSys);
		LogService.LogD(2, TAG, "   -> width : "      + widthSys);
		LogService.LogD(2, TAG, "   -> alignment : "  + justificationSys);
		LogService.LogD(2, TAG, "   -> textPosition : " + textPositionSys);
		LogService.LogD(2, TAG, "   -> data : "       + data);

		boolean setBarcode = false;

		PosBarcode handle = PosBarcode.getInstance();
		handle.BufferClear();
		handle.BufferClear();

		switch ( justificationSys ) {
		case -1:	// left align
			handle.AddBarAlignment((byte) 0x00);
			break;
		case -2:	// center align
			handle.AddBarAlignment((byte) 0x01);
			break;
		case -3:	// right align
			handle.AddBarAlignment((byte) 0x02);
			break;
		default:
			// do nothing
		}

		int internalTextPos = 0;
		switch ( textPositionSys ) {
		case -12:
			internalTextPos = 1;
			break;
		case -13:
			internalTextPos = 2;
			break;
		default :
			internalTextPos = 0;
		}

		// symbology code passed to the 1D barcode command
		switch ( typeInternal ) {
		// Types 101 to 109 map in order to codes 65 to 73, so 105 gives 69; 110 skips 74 and gives
		// 75.
		case 101:
			setBarcode = handle.Add1DBarcode(65, data, widthSys, heightSys, internalTextPos, 0);
			break;
		case 102:
			setBarcode = handle.Add1DBarcode(66, data, widthSys, heightSys, internalTextPos, 0);
			break;			
		case 103:
			setBarcode = handle.Add1DBarcode(67, data, widthSys, heightSys, internalTextPos, 0);
			break;
		case 104:
			setBarcode = handle.Add1DBarcode(68, data, widthSys, heightSys, internalTextPos, 0);
			break;
		case 105:
			setBarcode = handle.Add1DBarcode(69, data, widthSys, heightSys, internalTextPos, 0);
			break;
		case 106:
			setBarcode = handle.Add1DBarcode(70, data, widthSys, heightSys, internalTextPos, 0);
			break;
		case 107:
			setBarcode = handle.Add1DBarcode(71, data, widthSys, heightSys, internalTextPos, 0);
			break;
		case 108:
			setBarcode = handle.Add1DBarcode(72, data, widthSys, heightSys, internalTextPos, 0);
			break;
		case 109:
			setBarcode = handle.Add1DBarcode(73, data, widthSys, heightSys, internalTextPos, 0);
			break;
		case 110:
			setBarcode = handle.Add1DBarcode(75, data, widthSys, heightSys, internalTextPos, 0);
			break;
		// The two-dimensional types use their own commands: widthSys is their size argument, and
		// heightSys is used only by PDF417.
		case 201:
			setBarcode = handle.AddPDF417(data, 0, 0, widthSys, heightSys, 0x30);
			break;
		case 204:
			setBarcode = handle.AddDataMatrixPOS(data, widthSys);
			break;
		case 202:			
			setBarcode = handle.AddQRCode(data, 0x32, widthSys, 0x30);
			break;
		default:
			LogService.LogE(2, TAG, "Not supported barcode : " + typeInternal);
			return null;
		}		

		// Runs only outside page mode, before the barcode bytes are popped.
		if(isPageMode == false) {
			getSecurityCode(deviceName);
		}

		// A false result from the add call or an empty pop both end in the failure log and null.
		if( setBarcode ) {
			byte[] barcodeData = handle.PopAll();

			if( barcodeData != null && barcodeData.length > 0)
				return insertPageModePositionData(barcodeData);
		}

		LogService.LogE(2, TAG, "Fail create barcode data!");
		return null;
	}

	/**
	 * Smart-card requests are not built by this class; each of these methods returns null.
	 */
	@Override
	public byte[] getSCStatusData() {
		return null;
	}

	@Override
	public byte[] getSCSlotsData(int nParam) {
		return null;
	}

	@Override
	public byte[] getSCIsoEmvModeData(int nParam) {
		return null;
	}

	@Override
	public byte[] getSCReadData(byte[] data) {
		return null;
	}

	@Override
	public byte[] getSCPowerUpData() {
		return null;
	}

	@Override
	public byte[] getSCPowerDownData() {
		return null;
	}
}
