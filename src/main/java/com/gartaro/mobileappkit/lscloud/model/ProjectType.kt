/*
 * Pairs each project kind with the file type string and encoding it uses.
 */
package com.gartaro.mobileappkit.lscloud.model

enum class ProjectType( val fileType: String, val fileEncoding:String )
{
    ARCOLIS_DESIGNER( "arcolis_project", "base64" ),
    ARCOLIS_REMOTE_PRO( "easyremotepro_project", "base64" ),

}
