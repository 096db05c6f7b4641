package com.gartaro.mobileappkit.template

/**
 * A template for templating interfaces
 */
interface ITemplateInterface {

}
