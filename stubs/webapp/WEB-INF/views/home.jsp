<%-- Stand-in for the BPS platform: the home page with every module's menu. --%>
<%@ include file="/WEB-INF/views/header.jspf" %>
<c:forEach items="${menu}" var="group">
    <c:if test="${empty group.parentId}">
        <h2><spring:message code="${group.titleKey}"/></h2>
        <ul>
            <c:forEach items="${menu}" var="item">
                <c:if test="${item.parentId == group.id}">
                    <li><a href="${ctx}/${item.url}"><spring:message code="${item.titleKey}"/></a></li>
                </c:if>
            </c:forEach>
        </ul>
    </c:if>
</c:forEach>
<%@ include file="/WEB-INF/views/footer.jspf" %>
