package com.melritor.driver;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the text that decode and encode work on; compressLZ77 is static and does not use it.
 */
public class LZ77 {
    private String data;

    public  LZ77(String data){
        this.data=data;
    }

    private LZ77(){

    }
    /**
     * Emits tokens of digit count of offset, digit count of length, offset, length and one char.
     * Empty input gives an empty string, and on an exception the text built so far is returned.
     */
    public static String compressLZ77(String data) {
        String lz77Data="";
        if (!"".equals(data)) {
            try{
                String octet;  //searching string
                String octetchars; // substring to write offset, lenght & char
                String octetdata;  //searching substring
                char charnext; //next char value
                int offset, lenght;
                int i = 0,j=0;
                int k;

                // The first char is always a literal token, "1100" plus the char.
                lz77Data = lz77Data + "11";  //digit counts of offset and lenght
                lz77Data = lz77Data + "00";  //offset 0 and lenght 0
                lz77Data = lz77Data + data.charAt(0);  //writing first char without compressing

                i=1;
                while (i < data.length()) {
                    octet = data.substring(0,i)+ ""; //already processed part of the data
                    octetdata = data.charAt(i) + "";// searching substring, starts with 1 char

                    if (octet.contains(octetdata)) { // if searching exists on octet, searches the rest of data
                        for (j = 1;(i + j) < data.length() && octet.contains(octetdata)==true;) { //extends the searched data while it is contained on octet
                            octetdata += data.charAt((i + j)); //adds next char to searching data
                            j++;
                            // When the whole searched text runs to the end of the data, j is
                            // bumped once more, so i+j passes the length and the end-of-data
                            // branches below are taken.
                            if(i+j>=data.length() && octet.contains(octetdata)){
                                j++;
                            }
                        }

                        if((i+j)<=data.length() && octetdata!=""){ //if next char value exists
                            charnext = octetdata.charAt(octetdata.length()-1); //next char value;
                        }
                        else{
                            // '|' stands for the next char when the match runs to the end of the
                            // data.
                            charnext = '|';
                        }

                        if(octetdata.length()>1){ //if searching data lenght is more than 1 char, gets the position of the last found word
                            if((i+j)<=data.length()){
                                k = octet.lastIndexOf((octetdata.substring(0, octetdata.length() - 1)));
                            }
                            else{
                                k = octet.lastIndexOf((octetdata.substring(0, octetdata.length())));
                            }
                        }
                        else{//search the last word
                            k = octet.lastIndexOf(octetdata);
                        }

                        // Distance back from i to the last occurrence in the processed prefix.
                        offset = i-k; //gets the distance that is found on the word

                        lenght = j - 1;
                        octetchars = LZ77.getIntLenght(offset) + ""; //digit count of offset
                        octetchars += LZ77.getIntLenght(lenght) + ""; //digit count of lenght
                        octetchars += offset + ""; // add offset integer
                        octetchars += lenght + ""; // add lenght integer
                        octetchars +=  charnext + ""; // add character next
                        lz77Data +=octetchars;//calculated sequence to string data variable

                        i+=j; //moves i past the matched data
                    }
                    else {//if not exists on octet
                        lz77Data = lz77Data + "11"; //digit counts of offset and lenght
                        lz77Data = lz77Data + "00"; //offset 0 and lenght 0
                        lz77Data = lz77Data + data.charAt(i); //write char without compressing
                        i++;
                    }
                    // When exactly one char is left, it is written as a literal token and the
                    // method returns.
                    if (i == data.length()-1) {
                        lz77Data = lz77Data + "11"; //digit counts of offset and lenght
                        lz77Data = lz77Data + "00"; //offset 0 and lenght 0
                        return lz77Data + data.charAt(i); //write last char without compressing
                    }
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return lz77Data;
    }
    /**
     * Input is '0'/'1' text as written by encode: leading '1' padding, an 8-bit code width, then
     * fixed-width codes.
     */
    public  String decode() {
        Map dictionary = new HashMap();
        int k = 0;
        String s="";
        int d=255;
        // The width byte starts with '0' for widths below 128, so the skip stops at it.
        while (data.charAt(k) == '1' ) { //skips the padding
            k++;
        }
        int codeWidth = Integer.parseInt(data.substring(k, k + 8), 2); //bit width of each code
        k += 8;
        while (k < data.length()) {
            int octetA = Integer.parseInt(data.substring(k, k + codeWidth), 2);
            int octetB;
            // The last code has no successor, so octetB -1 marks it and only its text is added.
            if ((k + codeWidth) < data.length())
                octetB = Integer.parseInt(data.substring(k + codeWidth, k + codeWidth * 2), 2);
            else {
                octetB = -1;
            }
            if (octetB == -1 && octetA < 256){
                s += (char) octetA;
            }
            else{
                if (octetB == -1 && octetA > 255){
                    s += dictionary.get(octetA) + "";
                }
                else{
                    if (octetA < 256 && octetB < 256) {
                        // Dictionary numbers start at 256. Each entry is the current code's text
                        // plus the first char of the next code's text.
                        d += 1;
                        dictionary.put(d, (char) octetA + "" + (char) octetB);
                        s += (char) octetA + "";
                    }
                    else {
                        if (octetA < 256 && octetB > 255) {
                            d += 1;
                            dictionary.put(d, ((char) octetA + (octetB == d ? (char) octetA + "" : (String) dictionary.get(octetB)).substring(0, 1)));
                            s += (char) octetA + "";
                        }
                        else {
                            if (octetA > 255 && octetB < 256) {
                                d += 1;
                                dictionary.put(d, dictionary.get(octetA) + "" + (char) octetB);
                                s += dictionary.get(octetA) + "";
                            }
                            else {
                                d += 1;
                                dictionary.put(d, dictionary.get(octetA) + "" + ((String) dictionary.get(octetB == d ? octetA : octetB)).substring(0, 1));
                                s += dictionary.get(octetA) + "";
                            }
                        }
                    }
                }
            }
            k += codeWidth;
        }
        return s;
    }
    /**
     * LZW-style encoding: each new string of two or more chars gets code d+255, the first being
     * 256. Needs at least one char and fewer than 1000000, the size of octetsal.
     */
    public  String encode() {
        int j = 0,k;
        int d=0;
        int L = 0, sumL = 0, control = 0;
        int countB = 0;
        String[] octetsal = new String[1000000];
        Map dictionary = new HashMap();
        while (j < (data.length() - 1)) {
            if (dictionary.get(data.charAt(j) + "" + data.charAt(j+1)) != null) {
                String octet = data.charAt(j) + "" + data.charAt(j+1);
                L = 2;
                while ((dictionary.get(octet) != null) && ((j + L) < data.length())) {
                    octet += data.charAt(j+L);
                    L=L+1;
                }
                // The code is stored at the index of the match's last char; j++ then starts the
                // next step on the char that broke the match.
                L=L-2;
                j+=L;
                String match;
                if (dictionary.get(octet) == null) {
                    match = octet.substring(0, octet.length() - 1);
                }
                else {
                    match = octet;
                    control = 1; //the match reached the end of the data
                }
                octetsal[j] = Integer.toBinaryString((int)dictionary.get(match));
                d=d+1;
                dictionary.put(octet, d+255);
                countB = countB + 1;

            }
            else {
                octetsal[j] = Integer.toBinaryString((int)data.charAt(j));
                countB = countB + 1;
                String octet = data.charAt(j) + "" + data.charAt(j+1);
                d=d+1;
                dictionary.put(octet,d+255);
            }
            j++;
        }
        // control 0 means no match covered the final char, so it goes out as a literal.
        if(control==0){
            octetsal[j] = Integer.toBinaryString((int)data.charAt(j));
            countB = countB + 1;
        }
        String encoded = "";
        // Bit width of the highest code; for example d=10 gives 265, which is 9 bits.
        sumL = Integer.toBinaryString(d+255).length();
        if (sumL % 8 != 0) {
            // Pads with '1's so the 8 header bits plus countB codes fill whole bytes. With countB
            // 3 and width 9 that is 35 bits, k 5, 40 in all.
            k = ((8 - ((countB * sumL + 8) % 8)) % 8);
        }
        else {
            k = 0;
        }
        for (j = 0; j < k; j++) {
            encoded = encoded + "1";
        }
        String width = Integer.toBinaryString(sumL);
        // The width field always takes exactly 8 bits.
        for (j = 8 - width.length(); j > 0; j--) {
            width = "0" + width;
        }
        encoded = encoded + width;
        for (int i = 0; i < data.length(); i++) {
            if (octetsal[i] != null) {
                for (j = sumL - octetsal[i].length(); j > 0; j--) {
                    octetsal[i] = "0" + octetsal[i];
                }
                // A char whose value is above d+255 is wider than sumL and ends the encoding with
                // null.
                if (octetsal[i].length() > sumL) {
                    return null;
                }
                encoded += octetsal[i];
            }
        }
        return encoded;
    }
    /**
     * Decimal digit count, for example 42 gives 2 and 1000 gives 4.
     */
    private static int getIntLenght(int k) {
        if (k < 10) {
            return 1;
        }
        if( k<100){
            return 2;
        }
        if(k<1000){
            return 3;
        }
        else {return String.valueOf(k).length();}
    }
}
