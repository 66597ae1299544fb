/*
 * Builds a ZPL (Zebra Programming Language) invoice label from a customer and company record and
 * sends it over Bluetooth to a Zebra printer at the fixed address in printerMAC. It can also print
 * an image file or a Bitmap to the same printer. The layout is driven by the top-level `line`
 * cursor: newLine advances it, and every field is placed at the returned y position. The label
 * height is only known once the whole body is built, so it is filled into the header last. Each
 * print call opens its own connection and closes it in `finally`.
 */
package kh.com.e_water.spot_billing.print_manager

import android.graphics.Bitmap
import com.zebra.sdk.comm.BluetoothConnection
import com.zebra.sdk.comm.Connection
import com.zebra.sdk.comm.ConnectionException
import com.zebra.sdk.graphics.ZebraImageFactory
import com.zebra.sdk.printer.ZebraPrinterFactory
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException
import java.util.Calendar
import kh.com.e_water.spot_billing.logics.ReadNumber
import kh.com.e_water.spot_billing.logics.formatLongDate
import kh.com.e_water.spot_billing.logics.formatNumber
import kh.com.e_water.spot_billing.logics.formatShortDate
import kh.com.e_water.spot_billing.logics.formatStringCurrency
import kh.com.e_water.spot_billing.logics.formatUsage
import kh.com.e_water.spot_billing.models.Company
import kh.com.e_water.spot_billing.models.Customer

val printerMAC = "00:11:22:33:44:55"
/**
 * ^FW sets the default field orientation (N) and justification (0 left, 1 right). Under right
 * justification, a field placed at x = maxWidth ends at that edge.
 */
val alignRight = "^FWN,1"
val alignLeft = "^FWN,0"
val start = "^XA"
val end = "^XZ"
val supportKhmerText = "^PA0,1,1,1"
val encoding = "^CI28"
val barcode39 = "^B3N,N,50,Y,N"
/**
 * ^CW binds font identifiers 1 and 2 to the printer-stored TTF files. The size presets below
 * (^A1,height,width in dots) all use font 1.
 */
val valFont1 = "^CW1,E:KHMEROS.TTF"
val valFont2 = "^CW2,E:KHMLE01.TTF"
val body1 = "^A1,30,30"
val body2 = "^A1,25,25"
val body3 = "^A1,20,20"
val h1 = "^A1,35,35"
/**
 * Used both as the x coordinate of right-aligned fields and as the width of every ruled box (^GB),
 * in dots.
 */
val maxWidth = 570
val reverse = "^FR"
val orientationNormal = "^PON"
val orientationInvert = "^POI"
/**
 * Shared vertical cursor, in dots, for the label being built. print(customer, company) resets it
 * to 0 before layout.
 */
var line = 0

/**
 * Returns the cursor after advancing it, so the caller places its field on the new row. For
 * example, from 0, newLine(10) gives 10 and then newLine(60) gives 70. Later fields on the same
 * row read `line` directly instead of advancing it.
 */
private fun newLine(lineSpace: Int): Int {
    line += lineSpace
    return line
}

/**
 * Lays out the whole invoice as one ZPL string from ^XA to ^XZ, then writes its bytes to the
 * printer in a single call.
 */
fun print(customer: Customer, company: Company){
    var connection: Connection? = null
    try {
        // The customer code gets the "897-" prefix only when the company has a non-empty bank
        // payment code.
        val bnId = if(company.bank_payment_code.isNullOrEmpty()){
            ""
        }else{
            "897-"
        }
        var amount = 0.0
        // Details with invoice_item_id <= 0 go to the first section and are the only ones summed
        // into `amount`. Details with an id > 0 are listed after the subtotal.
        val invoiceItems = customer.invoice.invoice_details.filter { it.invoice_item_id <= 0 }.toMutableList()
        val tarifs = customer.invoice.invoice_details.filter { it.invoice_item_id > 0 }.toMutableList()
        for(item in invoiceItems){
            amount += item.amount
        }
        val read = ReadNumber()
        // The settle amount is written out in Khmer words with the currency name appended, and
        // printed in parentheses under the totals.
        val amountToKhmer = read.readKhmer(customer.invoice.settle_amount)
        var amountToText = amountToKhmer + customer.invoice.currency.currency_name
        val currentDate = Calendar.getInstance().time
        val cDate = formatLongDate(currentDate)
        // Without this reset, a second invoice would start below where the previous one ended.
        line = 0
        // The %d placeholder is filled at the end with the final cursor value, giving ^LL (label
        // length) the height of the content.
        val header : String = start + "^LL%d" // %d to adjust height of paper
        // Emits the logo image, the right-aligned company block, a solid box (^GB whose thickness
        // equals its height) with a reversed (^FR) title, a Code 39 barcode of the invoice number,
        // customer fields and the reading table. Traced y values: logo 10, name 20, address 80,
        // phone 110, box 140, title 150, barcode 205, customer row 290.
        var body : String = orientationNormal + valFont1 + valFont2 + encoding + supportKhmerText+ alignLeft+"^FO" + "0," + newLine(10) + "^IME:COMLOGO.PCX^FS"+ alignRight+"^FO" + maxWidth + "," + newLine(10) + h1+"^FD" + company.company_name + "^FS" + "^FO" + maxWidth + "," + newLine(60) + body3+"^FD" + company.address + "^FS" + "^FO" + maxWidth + "," + newLine(30) + body3+"^FD" + company.phone + "^FS" + "^FO" + "0," + newLine(30) + "^GB$maxWidth,55,55^FS"+ alignLeft+"^FO" + "212," + newLine(10) + h1+reverse+"^FD"+"វិក្កយបត្រ"+"^FS" + "^FO" + "30," + newLine(55) + barcode39+"^FD"+customer.invoice.invoice_no+"^FS"+"^FO" +"0," + newLine(85) + body3+"^FDអតិថិជន៖\u200b^FS" + "^FO" + "90," + line + body2+"^FD\u200b"+bnId + customer.customer_code + " " + customer.customer_name+"^FS"+ "^FO" +"0," + newLine(30) + body3+"^FDនាឡិកា៖^FS" + "^FO" + "80," + line + body2+"^FD" + customer.meter_code+"^FS" + "^FO" + "285," + line + body3+"^FDចាប់ពីថ្ងៃ៖^FS" + alignRight + "^FO" + maxWidth + "," + line + body2+"^FD" + formatShortDate(customer.invoice.start_date)+"^FS" +alignLeft+ "^FO" +"0," + newLine(30) + body3+"^FDចេញថ្ងៃ៖^FS"+ "^FO" + "80," + line+ body2+"^FD" + formatShortDate(customer.invoice.invoice_date)+"^FS" + "^FO" + "285," + line + body3+"^FDដល់ថ្ងៃ៖^FS" + alignRight + "^FO" + maxWidth + "," + line + body2+"^FD" + formatShortDate(customer.invoice.end_date)+"^FS" + alignLeft+ "^FO" +"0," + newLine(30) + body3+"^FDទីតាំង៖^FS" + "^FO" + "80," + line + body2+"^FD" + customer.pole+"^FS" + alignRight + "^FO" + maxWidth + "," + line + body2+"^FD" + customer.box+"^FS" + alignLeft + "^FO" + "0," + newLine(30) + body3+"^FD" + customer.address+"^FS" + "^FO" + "0," + newLine(30) + "^GB$maxWidth,2,2^FS" + alignRight + "^FO" + "320," + newLine(20) + body2+"^FDប្រាក់ជំពាក់សរុប៖^FS" + "^FO" + maxWidth + "," + line + body2+"^FD" + formatStringCurrency(customer.invoice.last_due_amount,customer.invoice.currency)+"^FS" + alignLeft + "^FO" + "0," + newLine(30) + "^GB$maxWidth,45,45^FS" +"^FO" + "30," + newLine(10) + body1+reverse+"^FDអំណានចាស់^FS" + "^FO" + "230," + line + body1+reverse+"^FDអំណានថ្មី^FS" + "^FO" + "425," + line + body1+reverse+"^FDបរិមាណ^FS" + "^FO" + "0," + newLine(40) + "^FB230,1,,C," + body1+"^FD" + formatUsage(customer.invoice.start_usage)+"^FS"  + "^FO" + "230," + line + "^FB140,1,,C,"+ body1+"^FD" + formatUsage(customer.invoice.end_usage)+"^FS"  + "^FO" + "425," + line + "^FB145,1,,C,"+ body1+"^FD" + formatUsage(customer.invoice.total_usage)+"^FS"
        // For each detail row, id 0 prints usage, unit price and amount. Id -1 prints only the
        // negated usage, centred in the same 425/145 column as the quantity header. Other ids
        // print price and amount.
        for(item in invoiceItems){
            body += "$alignLeft^FO" + "0," + newLine(30) + body3+"^FD" + item.charge_description + "^FS"+ alignRight +
                    if(item.invoice_item_id == 0L){
                        "^FO" + "300," + line + body2+"^FD" + formatUsage(item.usage)+"^FS" + "^FO" + "400," + line + body3+"^FD" + if (item.is_price_percentage) {
                            // Percentage prices print as a plain number with "%". Other prices use
                            // the invoice currency format.
                            formatNumber(item.price) + "%"
                        } else {
                            formatStringCurrency(item.price, customer.invoice.currency)
                        }+"^FS" + "^FO" + maxWidth + "," + line + body3+"^FD" + formatStringCurrency(item.amount, customer.invoice.currency)+"^FS"
                    }else if(item.invoice_item_id == -1L){
                        "$alignLeft^FO" + "425," + line + "^FB145,1,,C,"+ body2+"^FD" + formatUsage(item.usage * -1)+"^FS"
                    }else if(item.invoice_item_id == -2L){
                        "^FO" + "400," + line + body3+"^FD" + if (item.is_price_percentage) {
                            formatNumber(item.price) + "%"
                        } else {
                            formatStringCurrency(item.price, customer.invoice.currency)
                        }+"^FS" + "^FO" + maxWidth + "," + line + body3+"^FD" + formatStringCurrency(item.amount, customer.invoice.currency)+"^FS"
                    }else{
                        "^FO" + "400," + line + body3+"^FD" + if (item.is_price_percentage) {
                            formatNumber(item.price) + "%"
                        } else {
                            formatStringCurrency(item.price, customer.invoice.currency)
                        }+"^FS" + "^FO" + maxWidth + "," + line + body3+"^FD" + formatStringCurrency(item.amount, customer.invoice.currency)+"^FS"
                    }
        }
        // The subtotal is `amount`, the sum over the first section only; tariff rows are not
        // included.
        body += alignRight + "^FO" + "320," + newLine(30) + body2+"^FDប្រាក់សរុប៖^FS" + "^FO" + maxWidth + "," + line + body2+"^FD" + formatStringCurrency(amount, customer.invoice.currency)+"^FS"
        // Each tariff row gets the description on the left and a price chosen by the same id
        // branches. Its amount at the right edge is appended after whichever branch applies.
        for(item in tarifs){
            body += "$alignLeft^FO" + "0," + newLine(30) + body3+"^FD" + item.charge_description + "^FS"+ alignRight +
                    if(item.invoice_item_id == 0L){
                        "^FO" + "300," + line + body2+"^FD" + formatUsage(item.usage)+"^FS" + "^FO" + "400," + line + body3+"^FD" + if (item.is_price_percentage) {
                            formatNumber(item.price) + "%"
                        } else {
                            formatStringCurrency(item.price, customer.invoice.currency)
                        }+"^FS"
                    }else if(item.invoice_item_id == -1L){
                        "^FO" + "300," + line + body2+"^FD" + formatUsage(item.usage)+"^FS"
                    }else if(item.invoice_item_id == -2L){
                        "^FO" + "400," + line + body3+"^FD" + if (item.is_price_percentage) {
                            formatNumber(item.price) + "%"
                        } else {
                            formatStringCurrency(item.price, customer.invoice.currency)
                        }+"^FS"
                    }else{
                        "^FO" + "400," + line + body3+"^FD" + if (item.is_price_percentage) {
                            formatNumber(item.price) + "%"
                        } else {
                            formatStringCurrency(item.price, customer.invoice.currency)
                        }+"^FS"
                    } + "^FO" + maxWidth + "," + line + body3+"^FD" + formatStringCurrency(item.amount, customer.invoice.currency)+"^FS"
        }
        // Draws a divider, then total_amount, settle_amount, and the amount in words, each on its
        // own advanced row.
        body += alignLeft + "^FO0," + newLine(30) + "^GB$maxWidth,2,2^FS" + alignRight + "^FO320," + newLine(25) + body1+"^FDប្រាក់សរុបទាំងអស់៖^FS^FO" + maxWidth + "," + line + body1+"^FD" + formatStringCurrency(customer.invoice.total_amount, customer.invoice.currency)+"^FS" + "^FO320," + newLine(35) + body1+"^FDប្រាក់សរុបត្រូវបង់៖^FS^FO" + maxWidth + "," + line + body1+"^FD"+ formatStringCurrency(customer.invoice.settle_amount, customer.invoice.currency)+"^FS" + "^FO" + maxWidth + "," + newLine(35) + body2+"^FD(" + amountToText+ ")^FS"
        // Adds the print date, then the footer image at x 200, 20 dots lower.
        body += "^FO" + maxWidth + "," + newLine(40) + body3+"^FDថ្ងៃបោះពុម្ព៖" + cDate+"^FS" + alignLeft+ "^FO200," + newLine(20) + "^IME:DEVBY.PCX^FS"
        body += end
        // Adds 150 dots of bottom margin to the cursor as the label length and puts the header
        // (^XA then ^LL) in front of the body.
        body = String.format(header, newLine(150)) + body // size of label height
        // Kotlin's toByteArray encodes as UTF-8, which matches the ^CI28 encoding set in the body
        // so the Khmer text prints correctly.
        connection = BluetoothConnection(printerMAC)
        connection.open()
        connection.write(body.toByteArray())
    } catch (e: ConnectionException) {
        throw e
    } catch (e: Exception) {
        throw e
    } finally {
        if (connection?.isConnected!!) {
            connection?.close()
        }
    }
}

/**
 * Prints a stored image file at the top-left origin. ZebraPrinterFactory.getInstance queries the
 * printer language and throws ZebraPrinterLanguageUnknownException when it cannot determine it.
 */
fun print(imagePath: String) {
    var connection: Connection? = null
    try {
        connection = BluetoothConnection(printerMAC)
        connection.open()
        val printer = ZebraPrinterFactory.getInstance(connection)
        printer.printImage(imagePath, 0, 0)
    } catch (e: ConnectionException) {
        throw e
    } catch (e: ZebraPrinterLanguageUnknownException) {
        throw e
    } catch (e: Exception) {
        throw e
    } finally {
        if (connection?.isConnected!!) {
            connection?.close()
        }
    }
}

/**
 * Converts the Bitmap to a Zebra image and sets the label length to the image height plus 40 dots
 * before printing. The image is then drawn 40 dots down at full size, so the label exactly fits
 * it. The final `false` sends the image as a standalone job rather than inside an open format.
 */
fun zPrint(img: Bitmap) {
    var connection: Connection? = null
    try {
        connection = BluetoothConnection(printerMAC)
        connection.open()
        val printer = ZebraPrinterFactory.getInstance(connection)
        val image = ZebraImageFactory.getImage(img)
        printer.sendCommand(start+"^LL${image.height + 40}"+ end)
        printer.printImage(image,0,40,image.width,image.height, false)
    } catch (e: ConnectionException) {
        throw e
    } catch (e: ZebraPrinterLanguageUnknownException) {
        throw e
    } catch (e: Exception) {
        throw e
    } finally {
        if (connection?.isConnected!!) {
            connection?.close()
        }
    }
}
