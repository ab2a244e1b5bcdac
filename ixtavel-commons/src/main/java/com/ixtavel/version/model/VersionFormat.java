/*
 * Splits a dash-separated package name into module name, version string, build number and suffix,
 * then turns version plus build into one comparable long. The constructor fills the string fields
 * from the end of the split and calls getVersionNum(), which zero-pads each dotted component with
 * coveringPosition and parses the concatenation. Any failure along that path yields 0.
 */
package com.ixtavel.version.model;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 版本格式化实体
 */
@Data
public class VersionFormat {
    private static final Logger log = LoggerFactory.getLogger(VersionFormat.class);

    // 模块名称
    private String moduleName;

    //原始版本号码
    private String versionNumStr;

    // 构建号
    private String buildNum;

    //处理后的版本号
    private Long versionNum = 0L;

    // 名称后缀
    private String  lastName;

    // 初始名称
    private String sourceName;

    public VersionFormat(String versionStr){

        this.sourceName = versionStr;

        // Parts are read from the end, so "mod-1.2.3-4.5-x" gives lastName x, buildNum 4.5,
        // versionNumStr 1.2.3 and moduleName mod. With fewer than four parts moduleName stays
        // null, and extra leading parts are ignored. A null input throws here.
        String[] splitArr = versionStr.split("-");

        if(splitArr.length-1>0){
            this.lastName = splitArr[splitArr.length-1];
        }
        if(splitArr.length-2 > 0){
            this.buildNum = splitArr[splitArr.length-2];
        }
        if(splitArr.length-3>0){
            this.versionNumStr = splitArr[splitArr.length-3];
        }
        if(splitArr.length-4>=0){
            this.moduleName = splitArr[splitArr.length-4];
        }

        // The field keeps only this first result, because the explicit getVersionNum() recomputes
        // the value and never reads it.
        this.versionNum = getVersionNum();
    }

    /**
     * Recomputed from the fields on each call; in the example, 102003 + "04" + "05" concatenates to
     * 1020030405.
     */
    public Long getVersionNum(){
        long num =0L;
        try {
          Long versionHead =   getVersionNum(this.versionNumStr);
          // buildNum needs at least two dot parts; fewer parts, a null field or a non-numeric part
          // throws and is caught.
          String[]   buildNumArr =   this.buildNum.split("\\.");

          String version = versionHead + coveringPosition(buildNumArr[0],2) +coveringPosition(buildNumArr[1],2);

          num = Long.parseLong(version);

        }catch (Exception e){
            // 格式不符时版本号为0
        }


        return num;
    }

    public  Long getVersionNum(String versionStr){
        String[] versionArr = versionStr.split("\\.");

        String  finallyStr ="";

        if(versionArr.length == 3){
            String  numA = versionArr[0];
            String numB = versionArr[1];
            String numC = versionArr[2];

            finallyStr = numA+coveringPosition(numB,2)+coveringPosition(numC,3);

        }

        if(versionArr.length == 4){
            String  numA = versionArr[0];
            String numB = versionArr[1];
            String numC = versionArr[2];
            String numD = versionArr[3];

            finallyStr = numA+coveringPosition(numB,2)+coveringPosition(numC,2)+coveringPosition(numD,3);
        }


       return   Long.parseLong(finallyStr);
    }

    /**
     * Left-pads with zeros up to count, so ("5",3) gives "005". Longer values are kept whole,
     * which shifts the later digits, and null is returned unchanged.
     */
    public  String coveringPosition(String versionStr,int count){
          String  finallyStr =versionStr;

          if(versionStr != null){
              int strLength =versionStr.length();

              if(count>strLength){

                  StringBuilder addStr = new StringBuilder();

                  for(int i=0;i<(count-strLength);i++){
                      addStr.append("0");
                  }

                  finallyStr = addStr+versionStr;
              }
          }

        return finallyStr;
    }
}
