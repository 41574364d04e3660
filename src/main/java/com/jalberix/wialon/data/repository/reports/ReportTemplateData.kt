package com.jalberix.wialon.data.repository.reports

class ReportTemplateData
