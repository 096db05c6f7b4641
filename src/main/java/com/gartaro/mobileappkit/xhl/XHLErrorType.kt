/*
 * Maps numeric result codes to named entries, each with an Android string resource id for a
 * user-facing message and, for a few entries, a second resource id with extra detail. A caller
 * holding a raw integer gets an entry from alwaysFrom. alwaysFrom scans the entries in declaration
 * order and returns UnknownError when none matches. isActualError then splits real failures from
 * the non-positive codes that mean no error or not set. Declaration order matters, because lookup
 * returns the first entry whose code matches.
 */
package com.gartaro.mobileappkit.xhl

import com.gartaro.mobileappkit.R

/**
 * code is the value that alwaysFrom matches and that isActualError compares. messageResourceId
 * names an R.string entry. additionalInformationResourceId defaults to 0, which means no extra
 * text. In the shown entries only InvalidGFS and EmptyTGFS pass a real id, so any caller resolving
 * it must test for 0 first. Android has no resource with id 0, and looking one up fails.
 */
enum class XHLErrorType(val code: Int, val messageResourceId: Int, val additionalInformationResourceId: Int = 0) {
    /**
     * NotSet has the only negative code, so it is the only entry below NoError. isActualError is
     * false for it, and alwaysFrom(-1) returns NotSet rather than the UnknownError fallback.
     */
    NotSet(-1, R.string.xhl_error_not_set),
    /**
     * NoError shares code 0 with Success on the next line and comes first in declaration order.
     * The scan in alwaysFrom stops at the first match, so alwaysFrom(0) always yields NoError.
     */
    NoError(0, R.string.xhl_error_no_error),
    /**
     * Success can never come back from alwaysFrom, because NoError matches code 0 first. It is
     * reachable only by naming it directly. Moving it above NoError would flip the result of
     * alwaysFrom(0).
     */
    Success(0, R.string.xhl_error_no_error),
    /**
     * UnknownError also serves as the fallback of alwaysFrom. A result of UnknownError therefore
     * cannot tell a caller whether the raw code was 1 or a code with no entry, such as 500.
     */
    UnknownError(1, R.string.xhl_error_unknown),
    /**
     * From here to the last entry the codes rise by one per entry, so each positive code up to 197
     * names a single entry.
     */
    System_Network_LibraryNotInitialised(2, R.string.xhl_error_library_not_initialized),
    XHL_InternalNetworkError(3, R.string.xhl_error_internal_network_error),
    XHL_InvalidSocket(4, R.string.xhl_error_invalid_socket),
    System_Network_ConnectionRefused(5, R.string.xhl_error_connection_refused),
    System_Network_TimeOut(6, R.string.xhl_error_network_timeout),
    System_BrokenPipe(7, R.string.xhl_error_broken_pipe),
    System_InvalidSlot(8, R.string.xhl_error_invalid_slot),
    System_BadFile(9, R.string.xhl_error_bad_file),
    System_PermissionDenied(10, R.string.xhl_error_permission_denied),
    System_OutOfMemory(11, R.string.xhl_error_out_of_memory),
    XHL_DeviceNotOpen(12, R.string.xhl_error_device_not_open),
    System_Network_ConnectionDisconnectByPeer(13, R.string.xhl_error_connection_disconnected_by_peer),
    XHL_DeviceDisconnected(14, R.string.xhl_error_device_disconnected),
    XHL_InvalidUsbTransfer(15, R.string.xhl_error_invalid_usb_transfer),
    XHL_DeviceAlreadyUsed(16, R.string.xhl_error_device_already_used),
    XHL_TimeOut(17, R.string.xhl_error_timeout),
    XHL_InternalUsbError(18, R.string.xhl_error_internal_usb_error),
    XHL_FunctionalityNotSupported(19, R.string.xhl_error_functionality_not_supported),
    XHL_ShowSizeIsTooBig(20, R.string.xhl_error_show_size_is_too_big),
    XHL_ShowContainsTooMuchScenes(21, R.string.xhl_error_show_contains_too_much_scenes),
    XHL_ShowContainsTooMuchTimeTriggers(22, R.string.xhl_error_show_contains_too_much_time_triggers),
    OutOfBounds(23, R.string.xhl_error_out_of_bounds),
    RTFM(24, R.string.xhl_error_rtfm),
    XHL_DongleLimitation(25, R.string.xhl_error_dongle_limitation),
    XHL_BadShowVersion(26, R.string.xhl_error_bad_show_version),
    XHL_UnableToLoadShow(27, R.string.xhl_error_unable_to_load_show),
    InvalidArgument(28, R.string.xhl_error_invalid_argument),
    TryAgain(29, R.string.xhl_error_try_again),
    InterruptedSystemCall(30, R.string.xhl_error_interrupted_system_call),
    OperationNotPermitted(31, R.string.xhl_error_operation_not_permitted),
    System_Network_AddressAlreadyInUse(32, R.string.xhl_error_address_already_in_use),
    FileNotFound(33, R.string.xhl_error_file_not_found),
    XHL_CommunicationError(34, R.string.xhl_error_communication_error),
    XHL_DeviceAlreadyOpen(35, R.string.xhl_error_device_already_open),
    XHL_FirmwareTooOld(36, R.string.xhl_error_firmware_too_old),
    XHL_VersionTooOld(37, R.string.xhl_error_version_too_old),
    System_Network_is_unreachable(38, R.string.xhl_error_network_is_unreachable),
    System_Network_Insufficient_buffer_space(39, R.string.xhl_error_insufficient_buffer_space),
    System_InvalidHandle(40, R.string.xhl_error_invalid_handle),
    System_Network_No_route_to_host(41, R.string.xhl_error_no_route_to_host),
    System_BadCommand(42, R.string.xhl_error_bad_command),
    XHL_ShowCannotBeEmpty(43, R.string.xhl_error_show_cannot_be_empty),
    XHL_InternalUsbErrorPipe(44, R.string.xhl_error_internal_usb_error_pipe),
    System_GenFailure(45, R.string.xhl_error_gen_failure),
    System_IO(46, R.string.xhl_error_io),
    System_InvalidAccessToMemoryLocation(47, R.string.xhl_error_invalid_access_to_memory_location),
    XHL_ShowFrequencyIsNotSupported(48, R.string.xhl_error_show_frequency_is_not_supported),
    XHL_ShowContainsTooMuchZones(49, R.string.xhl_error_show_contains_too_much_zones),
    XHL_ShowContainsTooMuchPages(50, R.string.xhl_error_show_contains_too_much_pages),
    XHL_CsaShowCannotContainEmptyScene(51, R.string.xhl_error_csa_show_cannot_contain_empty_scene),
    System_Network_ConnectionAbortedLocally(52, R.string.xhl_error_connection_aborted_locally),
    Nap_NapFlagSet(53, R.string.xhl_error_nap_flag_set),
    XHL_InternalError(54, R.string.xhl_error_internal_error),
    System_Network_SocketAlreadyClosed(55, R.string.xhl_error_socket_already_closed),
    XHL_MemoryIsEmpty(56, R.string.xhl_error_memory_is_empty),
    System_Operation_now_in_progress(57, R.string.xhl_error_operation_now_in_progress),
    XHL_ShowTooMuchChannels(58, R.string.xhl_error_show_too_much_channels),
    System_Network_HostIsDown(59, R.string.xhl_error_host_is_down),
    System_Class_Already_Exists(60, R.string.xhl_error_class_already_exists),
    XHL_UsbTransferCanceled(61, R.string.xhl_error_usb_transfer_canceled),
    AlmostOneBusFailedToEnumerate(62, R.string.xhl_error_almost_one_bus_failed_to_enumerate),
    XHL_OperationCannotBePerformedFromThisThread(63, R.string.xhl_error_operation_cannot_be_performed_from_this_thread),
    XHL_TestFailed(64, R.string.xhl_error_test_failed),
    XHL_WrongSerialNumber(65, R.string.xhl_error_wrong_serial_number),
    XHL_TokenExpired(66, R.string.xhl_error_token_expired),
    DHDK_InvalidArgument(67, R.string.xhl_error_dhdk_invalid_argument),
    DHDK_InvalidHandle(68, R.string.xhl_error_dhdk_invalid_handle),
    DHDK_NotInitialized(69, R.string.xhl_error_dhdk_not_initialized),
    HandleNoMoreValid(70, R.string.xhl_error_handle_no_more_valid),
    XHL_MissingFont(71, R.string.xhl_error_missing_font),
    InvalidLocalPcClock(72, R.string.xhl_error_invalid_local_pc_clock),
    InvalidXhlLic(73, R.string.xhl_error_invalid_xhllic),
    /**
     * InvalidGFS is one of the two entries with a third argument, giving a second string resource
     * beyond the main message. Its additionalInformationResourceId is therefore nonzero.
     */
    InvalidGFS(74, R.string.xhl_error_invalid_gfs, R.string.xhl_error_additional_invalid_gfs),
    /**
     * EmptyTGFS follows the same pattern as InvalidGFS. Every other entry keeps the default of 0
     * for the additional resource.
     */
    EmptyTGFS(75, R.string.xhl_error_empty_tgfs, R.string.xhl_error_additional_empty_tgfs),
    OutOfTimeGfs(76, R.string.xhl_error_out_of_time_gfs),
    XHL_RegaladeCommunicationError(77, R.string.xhl_error_regalade_communication_error),
    InterfaceNotRegistered(78, R.string.xhl_error_interface_not_registered),
    System_CannotResolveHostName(79, R.string.xhl_error_cannot_resolve_host_name),
    IAP_INVALID_COMMAND(80, R.string.xhl_error_iap_invalid_command),
    IAP_SRC_ADDR_ERROR(81, R.string.xhl_error_iap_src_addr_error),
    IAP_DST_ADDR_ERROR(82, R.string.xhl_error_iap_dst_addr_error),
    IAP_SRC_ADDR_NOT_MAPPED(83, R.string.xhl_error_iap_src_addr_not_mapped),
    IAP_DST_ADDR_NOT_MAPPED(84, R.string.xhl_error_iap_dst_addr_not_mapped),
    IAP_COUNT_ERROR(85, R.string.xhl_error_iap_count_error),
    IAP_INVALID_SECTOR(86, R.string.xhl_error_iap_invalid_sector),
    IAP_SECTOR_NOT_BLANK(87, R.string.xhl_error_iap_sector_not_blank),
    IAP_SECTOR_NOT_PREPARED_FOR_WRITE_OPERATION(88, R.string.xhl_error_iap_sector_not_prepared_for_write_operation),
    IAP_COMPARE_ERROR(89, R.string.xhl_error_iap_compare_error),
    IAP_BUSY(90, R.string.xhl_error_iap_busy),
    IAP_PARAM_ERROR(91, R.string.xhl_error_iap_param_error),
    IAP_ADDR_ERROR(92, R.string.xhl_error_iap_addr_error),
    IAP_ADDR_NOT_MAPPED(93, R.string.xhl_error_iap_addr_not_mapped),
    IAP_CMD_LOCKED(94, R.string.xhl_error_iap_cmd_locked),
    IAP_INVALID_CODE(95, R.string.xhl_error_iap_invalid_code),
    IAP_INVALID_BAUD_RATE(96, R.string.xhl_error_iap_invalid_baud_rate),
    IAP_INVALID_STOP_BIT(97, R.string.xhl_error_iap_invalid_stop_bit),
    IAP_CODE_READ_PROTECTION_ENABLED(98, R.string.xhl_error_iap_code_read_protection_enabled),
    Regalade_UnregisteredCard(99, R.string.xhl_error_regalade_unregistered_card),
    InvalidLoginPassword(100, R.string.xhl_error_invalid_login_password),
    Regalade_InterfaceAlreadyRegistered(101, R.string.xhl_error_regalade_interface_already_registered),
    Regalade_InvalidSnKey(102, R.string.xhl_error_regalade_invalid_sn_key),
    Regalade_SnKeyAlreadyRegistered(103, R.string.xhl_error_regalade_sn_key_already_registered),
    Regalade_PermissionDenied( 104, R.string.xhl_error_regalade_permission_denied),
    DeviceInternalError(105, R.string.xhl_error_device_internal_error),
    ISSP_Xres_Init_failed(106, R.string.xhl_error_issp_xres_init_failed),
    ISSP_Verify_SID_failed(107, R.string.xhl_error_issp_verify_sid_failed),
    ISSP_Erase_Target_failed(108, R.string.xhl_error_issp_erase_target_failed),
    ISSP_Prog_Target_failed(109, R.string.xhl_error_issp_prog_target_failed),
    ISSP_Read_Status_failed(110, R.string.xhl_error_issp_read_status_failed),
    ISSP_Verif_Setup_failed(111, R.string.xhl_error_issp_verif_setup_failed),
    ISSP_Read_ByteLoop_failed(112, R.string.xhl_error_issp_read_byteloop_failed),
    ISSP_Secure_Target_failed(113, R.string.xhl_error_issp_secure_target_failed),
    ISSP_Read_Security_failed(114, R.string.xhl_error_issp_read_security_failed),
    ISSP_Target_Checksum_failed(115, R.string.xhl_error_issp_target_checksum_failed),
    ISSP_Compare_Checksum_failed(116, R.string.xhl_error_issp_compare_checksum_failed),
    ISSP_Incomplete_Transfer_Data(117, R.string.xhl_error_issp_incomplete_transfer_data),
    ISSP_Capsens_Restart_failed(118, R.string.xhl_error_issp_capsens_restart_failed),
    ISSP_Index_Not_Recognize(119, R.string.xhl_error_issp_index_not_recognize),
    ISSP_Request_Not_Recognize(120, R.string.xhl_error_issp_request_not_recognize),
    System_Network_ProtocolOptionNotAvailable(121, R.string.xhl_error_network_protocol_option_not_available),
    XHL_CsaShowTimeTooLong(122, R.string.xhl_error_csa_show_time_too_long),
    FATFS_DISK_ERR(123, R.string.xhl_error_fatfs_disk_err),
    FATFS_INT_ERR(124, R.string.xhl_error_fatfs_int_err),
    FATFS_NOT_READY(125, R.string.xhl_error_fatfs_not_ready),
    FATFS_NO_FILE(126, R.string.xhl_error_fatfs_no_file),
    FATFS_NO_PATH(127, R.string.xhl_error_fatfs_no_path),
    FATFS_INVALID_NAME(128, R.string.xhl_error_fatfs_invalid_name),
    FATFS_DENIED(129, R.string.xhl_error_fatfs_denied),
    FATFS_EXIST(130, R.string.xhl_error_fatfs_exist),
    FATFS_INVALID_OBJECT(131, R.string.xhl_error_fatfs_invalid_object),
    FATFS_WRITE_PROTECTED(132, R.string.xhl_error_fatfs_write_protected),
    FATFS_INVALID_DRIVE(133, R.string.xhl_error_fatfs_invalid_drive),
    FATFS_NOT_ENABLED(134, R.string.xhl_error_fatfs_not_enabled),
    FATFS_NO_FILESYSTEM(135, R.string.xhl_error_fatfs_no_filesystem),
    FATFS_MKFS_ABORTED(136, R.string.xhl_error_fatfs_mkfs_aborted),
    FATFS_TIMEOUT(137, R.string.xhl_error_fstfs_timeout),
    FATFS_LOCKED(138, R.string.xhl_error_fatfs_locked),
    FATFS_NOT_ENOUGH_CORE(139, R.string.xhl_error_fatfs_not_enough_core),
    FATFS_TOO_MANY_OPEN_FILES(140, R.string.xhl_error_fatfs_too_many_open_files),
    FATFS_INVALID_PARAMETER(141, R.string.xhl_error_fatfs_invalid_parameter),
    NoSdCard(142, R.string.xhl_error_no_sd_card),
    Dali_ANSWER_NOTHING_RECEIVED(143, R.string.xhl_error_dali_answer_nothing_received),
    Dali_ANSWER_TOO_EARLY(144, R.string.xhl_error_dali_answer_too_early),
    Dali_ANSWER_INVALID_DATA(145, R.string.xhl_error_dali_answer_invalid_data),
    Dali_DISCOVERY_FAILED(146, R.string.xhl_error_dali_discovery_failed),
    XHL_WrongPassword(147, R.string.xhl_error_wrong_password),
    XHL_AccessPointNotFound(148, R.string.xhl_error_access_point_not_found),
    NoSpaceLeftOnDevice(149, R.string.xhl_error_no_space_left_on_device),
    Firm_Esp_FailedBaudRate(150, R.string.xhl_error_firm_esp_failed_baud_rate),
    Firm_Esp_FailedRestoreDefault(151, R.string.xhl_error_firm_esp_failed_restore_default),
    RDM_NACKREASON_UNKNOWN(152, R.string.xhl_error_rdm_nack_reason_unknown),
    EspXxxxDefective(153, R.string.xhl_error_espxxxx_defective),
    System_Network_InvalidAddress(154, R.string.xhl_error_network_invalid_address),
    RDM_NACKREASON_UNKNOWN_PID(155, R.string.xhl_error_rdm_nack_reason_unknown_pid),
    RDM_NACKREASON_FORMAT_ERROR(156, R.string.xhl_error_rdm_nack_reason_format_error),
    RDM_NACKREASON_HARDWARE_FAULT(157, R.string.xhl_error_rdm_nack_reason_hardware_fault),
    RDM_NACKREASON_PROXY_REJECT(158, R.string.xhl_error_rdm_nack_reason_proxy_reject),
    RDM_NACKREASON_WRITE_PROTECT(159, R.string.xhl_error_rdm_nack_reason_write_protect),
    RDM_NACKREASON_UNSUPPORTED_COMMAND_CLASS(160, R.string.xhl_error_rdm_nack_reason_unsupported_command_class),
    RDM_NACKREASON_DATA_OUT_OF_RANGE(161, R.string.xhl_error_rdm_nack_reason_data_out_of_range),
    RDM_NACKREASON_BUFFER_FULL(162, R.string.xhl_error_rdm_nack_reason_buffer_full),
    RDM_NACKREASON_PACKET_SIZE_UNSUPPORTED(163, R.string.xhl_error_rdm_nack_reason_packet_size_unsupported),
    RDM_NACKREASON_SUB_DEVICE_OUT_OF_RANGE(164, R.string.xhl_error_rdm_nack_reason_sub_device_out_of_range),
    RDM_NACKREASON_PROXY_BUFFER_FULL(165, R.string.xhl_error_rdm_nack_reason_proxy_buffer_full),
    OTP_WR_ENABLE_INVALID(166, R.string.xhl_error_otp_wr_enable_invalid),
    OTP_SOME_BITS_ALREADY_PROGRAMMED(167, R.string.xhl_error_otp_some_bits_already_programmed),
    OTP_ALL_DATA_OR_MASK_ZERO(168, R.string.xhl_error_otp_all_data_or_mask_zero),
    OTP_WRITE_ACCESS_LOCKED(169, R.string.xhl_error_otp_write_access_locked),
    OTP_READ_DATA_MISMATCH(170, R.string.xhl_error_otp_read_data_mismatch),
    OTP_USB_ID_ENABLED(171, R.string.xhl_error_otp_usb_id_enabled),
    OTP_ETH_MAC_ENABLED(172, R.string.xhl_error_otp_eth_mac_enabled),
    OTP_AESKEY_ENABLED(173, R.string.xhl_error_otp_aes_key_enabled),
    OTP_ILLEGAL_BANK(174, R.string.xhl_error_otp_illegal_bank),
    OTP_SHUFFLER_CONFIG_NOT_VALID(175, R.string.xhl_error_otp_shuffler_config_not_valid),
    OTP_SHUFFLER_NOT_ENABLED(176, R.string.xhl_error_otp_shuffler_not_enabled),
    OTP_SHUFFLER_CAN_ONLY_PROG_SINGLE_KEY(177, R.string.xhl_error_otp_shuffler_can_only_prog_single_key),
    OTP_ILLEGAL_PROGRAM_DATA(178, R.string.xhl_error_otp_illegal_program_data),
    OTP_OTP_READ_ACCESS_LOCKED(179, R.string.xhl_error_otp_read_access_locked),
    Invalid_File_Format(180, R.string.xhl_error_invalid_file_format),
    InvalidShow(181, R.string.xhl_error_invalid_show),
    Show_SceneContainsTooMuchSteps(182, R.string.xhl_error_show_scene_contains_too_much_steps),
    Nap_WrongNapFile(183, R.string.xhl_error_nap_wrong_nap_file),
    Nap_MissingHwuidNotAllowed(184, R.string.xhl_error_nap_missing_hwuid_no_allowed),
    Nap_DeviceDestroyed(185, R.string.xhl_error_nap_device_destroyed),
    Show_SceneTakeTooMuchTime(186, R.string.xhl_error_show_scene_take_too_much_time),
    DiskIo_Error(187, R.string.xhl_error_disk_io_error),
    DiskIo_NotReady(188, R.string.xhl_error_disk_io_not_ready),
    Network_ConnectionClosed(189, R.string.xhl_error_network_connection_closed),
    System_Network_Egain(190, R.string.xhl_error_network_egain),
    XHL_NoOperation(191, R.string.xhl_error_no_operation),
    XHL_RdmWrongFixture(192, R.string.xhl_error_rdm_wrong_fixture),
    XHL_OperationAborted(193, R.string.xhl_error_operation_aborted),
    CloudPinCodeWrong(194, R.string.xhl_error_cloud_pin_code_wrong),
    CloudPinCodeExpired(195, R.string.xhl_error_cloud_pin_code_expired),
    CloudUpnpNotReady(196, R.string.xhl_error_cloud_upnp_not_ready),
    /**
     * The semicolon after this last entry is required in Kotlin, because the enum body declares
     * members after its entries. A new entry added past this one must take over the semicolon and
     * needs an unused code, or alwaysFrom will return whichever duplicate is declared first.
     */
    CloudFindMeNotReady(197, R.string.xhl_error_cloud_find_me_not_ready);

    /**
     * isActualError is true only for codes above 0. XHL_TimeOut (17) gives 17 > 0, so true, while
     * NotSet (-1), NoError (0) and Success (0) give false. Comparing against NoError.code ties the
     * threshold to that entry rather than to a literal. Any new entry with a zero or negative code
     * will also read as not an error.
     */
    val isActualError: Boolean
        get() = code > NoError.code

    companion object {
        /**
         * LOG_TAG is a compile-time constant, so Kotlin inlines it, and Java sees it as a static
         * field of XHLErrorType without going through the companion instance.
         */
        const val LOG_TAG = "XHLErrorType"

        // Falls back to UnknownError for codes that have no entry.
        @JvmStatic
        fun alwaysFrom(soughtCode: Int): XHLErrorType =
            values().firstOrNull {
                // values() returns a fresh copy of the entry array on each call, and the scan is
                // linear. Each lookup therefore costs one array allocation and up to 200
                // comparisons. firstOrNull stops at the first entry whose code equals soughtCode.
                // For example, alwaysFrom(17) returns XHL_TimeOut. alwaysFrom(999) finds nothing,
                // and the elvis operator turns that null into UnknownError, so the function never
                // returns null.
                it.code == soughtCode
            } ?: UnknownError
    }
}
